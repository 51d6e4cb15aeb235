/*
 * Delegates to VrAimLineDirection, reordering the arguments from yaw, pitch, roll to the pitch,
 * yaw, roll order that method takes.
 */
package dev.simulated_team.simulated_vr.util;

import org.joml.Quaterniond;

/**
 * Converts yaw/pitch/roll in degrees to a world-space quaternion.
 */
public final class VrHandYprToQuaternion {

    public static void yprDegToWorldQuaternion(double yawDeg, double pitchDeg, double rollDeg, Quaterniond out) {
        VrAimLineDirection.toControllerWorldQuaternionMinecraftAim(pitchDeg, yawDeg, rollDeg, out);
    }

    private VrHandYprToQuaternion() {
    }
}
