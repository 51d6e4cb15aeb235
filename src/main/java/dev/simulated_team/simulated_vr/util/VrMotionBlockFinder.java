package dev.simulated_team.simulated_vr.util;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class VrMotionBlockFinder {

    private VrMotionBlockFinder() {
    }

    /** Null when no {@link VrMotionBlockEntity} is found in this sub-level's plot. */
    @Nullable
    public static VrMotionBlockEntity findIn(ServerSubLevel sub) {
        Level subWorld = sub.getLevel();

        // Fast path: check the plot's center block first.
        BlockPos center = sub.getPlot().getCenterBlock();
        if (subWorld.getBlockEntity(center) instanceof VrMotionBlockEntity be) {
            return be;
        }

        // Slow path: scan the whole plot bounding box.
        BoundingBox3ic plotBb = sub.getPlot().getBoundingBox();
        for (int x = plotBb.minX(); x <= plotBb.maxX(); x++) {
            for (int y = plotBb.minY(); y <= plotBb.maxY(); y++) {
                for (int z = plotBb.minZ(); z <= plotBb.maxZ(); z++) {
                    if (subWorld.getBlockEntity(new BlockPos(x, y, z)) instanceof VrMotionBlockEntity be) {
                        return be;
                    }
                }
            }
        }
        return null;
    }
}
