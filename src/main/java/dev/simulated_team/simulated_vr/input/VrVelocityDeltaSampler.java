/*
 * Turns timestamped positions into the change in linear velocity from one call to the next, scaled
 * by VELOCITY_DELTA_GAIN. It follows the same sequence as the orientation sampler: the first call
 * stores a position, the second derives a velocity, and later calls return the velocity
 * difference. That difference is returned unless it falls below VELOCITY_DELTA_EPS.
 */
package dev.simulated_team.simulated_vr.input;

import dev.simulated_team.simulated_vr.VrTuning;

import org.jetbrains.annotations.Nullable;

public final class VrVelocityDeltaSampler {
    private double lastX, lastY, lastZ;
    private double lastVx, lastVy, lastVz;
    private long lastNano;
    private boolean havePosition;
    private boolean haveVelocity;

    /**
     * Only the flags are cleared, and the stored values are overwritten when the next samples
     * re-seed them.
     */
    public void reset() {
        havePosition = false;
        haveVelocity = false;
    }

    /**
     * Returns the change in velocity between consecutive samples, scaled by a fixed gain,
     * or null if not enough samples are available yet or the change is too small.
     */
    @Nullable
    public VrVector3d sampleDeltaImpulseWorld(VrVector3d p, long nanoTime) {
        if (!havePosition) {
            lastX = p.x(); lastY = p.y(); lastZ = p.z();
            lastNano = nanoTime;
            havePosition = true;
            return null;
        }

        double dt = (nanoTime - lastNano) / 1_000_000_000.0;
        // Near-identical timestamps return null and keep the older sample, which avoids dividing
        // by a tiny dt.
        if (dt < 1e-5) return null;
        if (dt > 0.25) { // if we've waited a while, just reset
            lastX = p.x(); lastY = p.y(); lastZ = p.z();
            lastNano = nanoTime;
            haveVelocity = false;
            return null;
        }

        // For example, x moving from 1.00 to 1.02 over 0.01 s gives vx = 2 per second.
        double vx = (p.x() - lastX) / dt;
        double vy = (p.y() - lastY) / dt;
        double vz = (p.z() - lastZ) / dt;

        lastX = p.x(); lastY = p.y(); lastZ = p.z();
        lastNano = nanoTime;

        if (!haveVelocity) {
            lastVx = vx; lastVy = vy; lastVz = vz;
            haveVelocity = true;
            return null;
        }

        // For example, vx of 2 followed by vx of 3 gives dvx = 1 before the gain is applied.
        double dvx = vx - lastVx;
        double dvy = vy - lastVy;
        double dvz = vz - lastVz;

        lastVx = vx; lastVy = vy; lastVz = vz;

        VrVector3d out = new VrVector3d(dvx * VrTuning.VELOCITY_DELTA_GAIN,
                dvy * VrTuning.VELOCITY_DELTA_GAIN, dvz * VrTuning.VELOCITY_DELTA_GAIN);

        // epsilon
        if (out.magnitude() < VrTuning.VELOCITY_DELTA_EPS) return null;
        return out;
    }
}
