package dev.simulated_team.simulated_vr.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Positions of linked control cubes above a control block: one cube sits centered, two cubes are
 * side-by-side and three cubes form a triangle around the same center.
 */
public final class VrControlCubeLayout {

    public static final int MAX_LINKED_CUBES = 3;

    private static final double TWO_CUBE_SPACING = 0.22;
    private static final double THREE_CUBE_RADIUS = 0.24;

    public static Vector3d localCenter(int index, int count, Vector3d out) {
        int c = Math.clamp(count, 1, MAX_LINKED_CUBES);
        int i = Math.clamp(index, 0, c - 1);
        out.set(0.5, 1.0, 0.5);
        if (c == 2) {
            out.x += i == 0 ? -TWO_CUBE_SPACING : TWO_CUBE_SPACING;
            return out;
        }
        if (c == 3) {
            double angle = -Math.PI / 2.0 + i * (Math.PI * 2.0 / 3.0);
            out.x += Math.cos(angle) * THREE_CUBE_RADIUS;
            out.z += Math.sin(angle) * THREE_CUBE_RADIUS;
        }
        return out;
    }

    public static Vec3 worldCenter(BlockPos controlPos, int index, int count) {
        Vector3d local = localCenter(index, count, new Vector3d());
        return new Vec3(controlPos.getX() + local.x, controlPos.getY() + local.y, controlPos.getZ() + local.z);
    }

    private VrControlCubeLayout() {
    }
}
