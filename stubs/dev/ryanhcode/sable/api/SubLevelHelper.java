// Stand-in for Sable: finds the sub-level that holds a block position, block entity or vehicle.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class SubLevelHelper {
    /** The sub-level of the level whose plot holds {@code pos}, else null. */
    public @Nullable SubLevel getContaining(Level level, BlockPos pos) {
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (subLevel.getPlot().contains(pos.getX(), pos.getY(), pos.getZ())) {
                return subLevel;
            }
        }
        return null;
    }

    /** The sub-level whose plot holds the block entity, else null. */
    public @Nullable SubLevel getContaining(BlockEntity blockEntity) {
        Level level = blockEntity.getLevel();
        return level == null ? null : this.getContaining(level, blockEntity.getBlockPos());
    }

    /** The sub-level (of the entity's level) whose plot holds the entity's vehicle, else null. */
    public @Nullable SubLevel getVehicleSubLevel(Entity entity) {
        Entity vehicle = entity.getVehicle();
        if (vehicle == null) {
            return null;
        }
        return this.getContaining(entity.level(), BlockPos.containing(vehicle.getX(), vehicle.getY(), vehicle.getZ()));
    }
}
