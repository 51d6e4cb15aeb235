/*
 * Turns a VR device pose into a world-space orientation quaternion written into the caller's
 * Quaterniond, deriving it from the look direction plus a rotated up vector, or from Euler angles
 * when that path is rejected.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import dev.simulated_team.simulated_vr.util.VrAimLineDirection;

import net.blf02.vrapi.api.data.IVRData;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class VrIvrDataOrientation {

    /**
     * Rotation matrix first, then {@link VrAimLineDirection#toControllerWorldQuaternionMinecraftAim}.
     */
    public static void toWorldQuaternion(IVRData data, Quaterniond out) {
        Vec3 look = data.getLookAngle();
        Vector3d aim = new Vector3d(look.x, look.y, look.z);
        Vector3f up = new Vector3f();
        try {
            // The up vector is local +Y carried into world space by the device rotation matrix.
            data.getRotationMatrix().transformDirection(0f, 1f, 0f, up);
            VrAimLineDirection.toControllerWorldQuaternion(aim, new Vector3d(up.x, up.y, up.z), out);
        } catch (IllegalArgumentException ignored) {
            // Reached only when the aim/up conversion throws IllegalArgumentException; pitch is
            // negated before use.
            VrAimLineDirection.toControllerWorldQuaternionMinecraftAim(-data.getPitch(), data.getYaw(), data.getRoll(), out);
        }
    }

    private VrIvrDataOrientation() {
    }
}
