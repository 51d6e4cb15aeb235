package dev.simulated_team.simulated_vr.util;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Builds world-space forward directions and controller quaternions (+Z forward).
 */
public final class VrAimLineDirection {

    private static final double DEG_TO_RAD = Math.PI / 180.0;

    /**
     * Forward direction of a controller quaternion: (0,0,1) rotated by {@code q}, with no extra flip.
     */
    public static void worldForwardFromControllerQuat(Quaterniondc q, Vector3d out) {
        q.transform(new Vector3d(0, 0, 1), out);
    }

    /**
     * Forward (+Z) after {@code logicalPose.orientation()}, for the round-trip from a placed control block.
     */
    public static void worldForwardFromSublevelBlockRenderedQuat(Quaterniondc qLogical, Vector3d out) {
        qLogical.transform(new Vector3d(0.0, 0.0, 1.0), out);
    }

    /**
     * Maps Minecraft's {@code xRot} / {@code yRot} view angles in degrees to a world-space forward direction.
     */
    public static void worldForwardFromMinecraftViewAnglesDeg(double xRot, double yRot, Vector3d out) {
        // Angles are narrowed to float. Positive xRot looks down; xRot 0, yRot 90 gives (-1, 0,
        // 0).
        float pitch = (float) (xRot * DEG_TO_RAD);
        float negatedYaw = (float) -(yRot * DEG_TO_RAD);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        float cosNegatedYaw = (float) Math.cos(negatedYaw);
        float sinNegatedYaw = (float) Math.sin(negatedYaw);
        out.set(sinNegatedYaw * cosPitch, -sinPitch, cosNegatedYaw * cosPitch);
    }

    /**
     * Converts pitch/yaw/roll in degrees into a world-space quaternion whose +Z is the Minecraft view direction,
     * with the roll applied about that local +Z.
     */
    public static void toControllerWorldQuaternionMinecraftAim(double pitchDeg, double yawDeg, double rollDeg, Quaterniond out) {
        Vector3d aim = new Vector3d();
        worldForwardFromMinecraftViewAnglesDeg(pitchDeg, yawDeg, aim);
        if (aim.lengthSquared() < 1.0e-20) {
            out.identity();
            return;
        }
        aim.normalize();

        out.rotationTo(0.0, 0.0, 1.0, aim.x, aim.y, aim.z);

        // Multiplying on the right turns about the aimed local +Z, not world Z.
        if (Math.abs(rollDeg) > 1.0e-6) {
            out.mul(new Quaterniond().rotateZ(Math.toRadians(rollDeg)));
        }
    }

    /**
     * Builds a full quaternion whose +Z is the aim direction and
     * whose local +Y follows the up hint projected into the aim plane.
     */
    public static void toControllerWorldQuaternion(Vector3dc aimWorld, Vector3dc upHintWorld, Quaterniond out) {
        Vector3d aim = new Vector3d(aimWorld);
        if (aim.lengthSquared() < 1.0e-20) {
            out.identity();
            return;
        }
        aim.normalize();

        Vector3d up = new Vector3d(upHintWorld);
        // Remove the component of the hint along aim, leaving up perpendicular to it.
        up.fma(-up.dot(aim), aim);
        // If the hint is parallel to aim, try world +Y, then world +X when aim is vertical.
        if (up.lengthSquared() < 1.0e-12) {
            up.set(0.0, 1.0, 0.0).fma(-aim.y, aim);
        }
        if (up.lengthSquared() < 1.0e-12) {
            up.set(1.0, 0.0, 0.0).fma(-aim.x, aim);
        }
        // No usable up remains, so roll is left as the shortest-arc result.
        if (up.lengthSquared() < 1.0e-20) {
            out.rotationTo(0.0, 0.0, 1.0, aim.x, aim.y, aim.z);
            return;
        }
        up.normalize();

        // The shortest arc fixes +Z, but its local +Y generally misses up; the signed angle
        // between them, measured about aim, is added as roll.
        out.rotationTo(0.0, 0.0, 1.0, aim.x, aim.y, aim.z);
        Vector3d currentUp = out.transform(new Vector3d(0.0, 1.0, 0.0));
        currentUp.fma(-currentUp.dot(aim), aim).normalize();
        double sin = aim.dot(currentUp.cross(up, new Vector3d()));
        double cos = currentUp.dot(up);
        out.mul(new Quaterniond().rotateZ(Math.atan2(sin, cos))).normalize();
    }

    private VrAimLineDirection() {
    }
}
