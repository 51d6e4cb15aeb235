// Stand-in for Simulated: assembles blocks into a new Sable sub-level.
package dev.simulated_team.simulated.util;

import com.simibubi.create.content.contraptions.AssemblyException;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SimAssemblyHelper {
    private SimAssemblyHelper() {
    }

    /**
     * Makes a sub-level whose plot is the block at {@code pos} (pose at the block centre, no rotation). The block
     * stays where it is; its block entity is re-created from its saved data, as moving a block into a plot does.
     * {@code anchor} and the two flags choose the anchor and options of a multi-block assembly; a single block
     * needs neither.
     */
    public static @Nullable AssemblyResult assembleFromSingleBlock(ServerLevel level, BlockPos pos, BlockPos anchor,
                                                                   boolean b1, boolean b2) throws AssemblyException {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            throw new AssemblyException("No blocks to assemble");
        }
        Pose3d pose = new Pose3d();
        pose.position().set(JOMLConversion.atCenterOf(pos));
        pose.rotationPoint().set(JOMLConversion.atCenterOf(pos));
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ServerSubLevel subLevel = container.create(
                new BoundingBox3i(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ()), pose);

        BlockEntity old = level.getBlockEntity(pos);
        if (old != null) {
            CompoundTag saved = old.saveWithoutMetadata(null);
            BlockEntity moved = old.getType().create(pos, state);
            if (moved != null) {
                moved.loadWithComponents(saved, null);
                level.setBlockEntity(moved);
            }
        }
        return new AssemblyResult(subLevel);
    }

    /** What an assembly made. */
    public record AssemblyResult(SubLevel subLevel) {
    }
}
