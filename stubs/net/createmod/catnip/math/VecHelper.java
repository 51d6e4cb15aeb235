// Stand-in for catnip: vector helpers.
package net.createmod.catnip.math;

import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private VecHelper() {
    }

    /** A position given in voxels (1/16 block), in block units. */
    public static Vec3 voxelSpace(double x, double y, double z) {
        return new Vec3(x, y, z).scale(1.0 / 16.0);
    }
}
