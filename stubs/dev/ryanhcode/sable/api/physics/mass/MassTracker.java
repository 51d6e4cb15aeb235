// Stand-in for Sable: mass and inertia of a sub-level, one unit of mass per non-air block.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;

/** Computed from the plot's current blocks each time it is asked. */
public class MassTracker {
    /** Inertia of a unit cube of unit mass about its centre, on each axis. */
    private static final double CUBE_INERTIA = 1.0 / 6.0;

    private final ServerSubLevel subLevel;

    public MassTracker(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** The number of non-air blocks in the plot. */
    public double getMass() {
        return this.solidBlocks().size();
    }

    /** The inertia tensor of the blocks (unit boxes) about their centre of mass, in the plot frame. */
    public Matrix3dc getInertiaTensor() {
        List<BlockPos> blocks = this.solidBlocks();
        Vector3d com = new Vector3d();
        for (BlockPos pos : blocks) {
            com.add(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }
        if (!blocks.isEmpty()) {
            com.div(blocks.size());
        }
        Matrix3d tensor = new Matrix3d().zero();
        for (BlockPos pos : blocks) {
            double rx = pos.getX() + 0.5 - com.x;
            double ry = pos.getY() + 0.5 - com.y;
            double rz = pos.getZ() + 0.5 - com.z;
            double r2 = rx * rx + ry * ry + rz * rz;
            tensor.m00 += CUBE_INERTIA + r2 - rx * rx;
            tensor.m11 += CUBE_INERTIA + r2 - ry * ry;
            tensor.m22 += CUBE_INERTIA + r2 - rz * rz;
            tensor.m01 -= rx * ry;
            tensor.m10 -= rx * ry;
            tensor.m02 -= rx * rz;
            tensor.m20 -= rx * rz;
            tensor.m12 -= ry * rz;
            tensor.m21 -= ry * rz;
        }
        return tensor;
    }

    private List<BlockPos> solidBlocks() {
        Level level = this.subLevel.getLevel();
        BoundingBox3ic box = this.subLevel.getPlot().getBoundingBox();
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        return blocks;
    }
}
