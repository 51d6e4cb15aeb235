// Stand-in for Sable: conversions between Minecraft positions and JOML vectors.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class JOMLConversion {
    /** The zero vector (read-only). */
    public static final Vector3dc ZERO = new Vector3d();

    private JOMLConversion() {
    }

    /** The centre of the block. */
    public static Vector3dc atCenterOf(BlockPos pos) {
        return new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
