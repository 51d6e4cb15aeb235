/*
 * Turns timestamped orientation quaternions into the change in angular velocity from one call to
 * the next, scaled by ANGULAR_VELOCITY_DELTA_GAIN. Each call to sampleDeltaImpulseWorld measures
 * the rotation since the stored orientation and divides it by elapsed time to get an angular
 * velocity. It then subtracts the angular velocity stored by the previous call. This means the
 * first two usable calls after reset or after a long gap only store state and return null. All
 * state belongs to the instance, and reset clears it.
 */
package dev.simulated_team.simulated_vr.input;

import dev.simulated_team.simulated_vr.VrTuning;

import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;

public final class VrOrientationDeltaSampler {
    private final Quaterniond lastQuat = new Quaterniond();
    private long lastNano;
    private boolean haveOrientation;

    private final double[] lastAngularVelocity = new double[3];
    private boolean haveAngularVelocity;

    /**
     * Clears both readiness flags so the next call re-seeds the orientation.
     */
    public void reset() {
        haveOrientation = false;
        haveAngularVelocity = false;
        lastQuat.identity();
        lastAngularVelocity[0] = lastAngularVelocity[1] = lastAngularVelocity[2] = 0.0;
    }

    /**
     * Returns the change in angular velocity between consecutive samples, scaled by a fixed gain,
     * or null if not enough samples are available yet or the change is too small.
     */
    @Nullable
    public VrVector3d sampleDeltaImpulseWorld(Quaterniondc quat, long nanoTime) {
        if (!haveOrientation) {
            lastQuat.set(quat).normalize();
            lastNano = nanoTime;
            haveOrientation = true;
            return null;
        }

        double dt = (nanoTime - lastNano) / 1_000_000_000.0;
        // Samples under ten microseconds apart return null without touching stored state, so the
        // next call measures from the older sample.
        if (dt < 1e-5) return null;
        // After a gap over a quarter second the stored orientation is re-seeded and the old
        // velocity dropped, so two more samples are needed before any output.
        if (dt > 0.25) {
            lastQuat.set(quat).normalize();
            lastNano = nanoTime;
            haveAngularVelocity = false;
            return null;
        }

        Quaterniond current = new Quaterniond(quat).normalize();
        Quaterniond lastInverse = new Quaterniond(lastQuat).invert();

        Quaterniond dq = new Quaterniond(current).mul(lastInverse).normalize();

        // The quaternions q and -q are the same rotation, so forcing w to be non-negative picks
        // the shorter way round and keeps the angle small.
        if (dq.w < 0) {
            dq.x = -dq.x; dq.y = -dq.y; dq.z = -dq.z; dq.w = -dq.w;
        }

        AxisAngle4d aa = new AxisAngle4d();
        aa.set(dq);
        double angle = aa.angle;
        double axx = aa.x, axy = aa.y, axz = aa.z;
        // An angle above pi is turned into the equal negative turn about the same axis.
        if (angle > Math.PI) angle -= 2 * Math.PI;

        double wx = 0.0, wy = 0.0, wz = 0.0;
        double axisLen2 = axx * axx + axy * axy + axz * axz;
        // For a near-zero rotation the axis is degenerate, so angular velocity stays zero instead
        // of being divided out of noise.
        if (axisLen2 > 1e-24) {
            double invAxisLen = 1.0 / Math.sqrt(axisLen2);
            // For example, 0.02 rad between samples 0.01 s apart gives 2 rad/s along the unit
            // axis.
            double omegaScalar = angle / dt; // rad/s
            wx = axx * invAxisLen * omegaScalar;
            wy = axy * invAxisLen * omegaScalar;
            wz = axz * invAxisLen * omegaScalar;
        }

        lastQuat.set(current);
        lastNano = nanoTime;

        if (!haveAngularVelocity) {
            lastAngularVelocity[0] = wx; lastAngularVelocity[1] = wy; lastAngularVelocity[2] = wz;
            haveAngularVelocity = true;
            return null;
        }

        // The result is a velocity difference, not a velocity, so steady spinning gives zero.
        double dwx = wx - lastAngularVelocity[0];
        double dwy = wy - lastAngularVelocity[1];
        double dwz = wz - lastAngularVelocity[2];

        lastAngularVelocity[0] = wx; lastAngularVelocity[1] = wy; lastAngularVelocity[2] = wz;

        VrVector3d out = new VrVector3d(dwx * VrTuning.ANGULAR_VELOCITY_DELTA_GAIN,
                dwy * VrTuning.ANGULAR_VELOCITY_DELTA_GAIN, dwz * VrTuning.ANGULAR_VELOCITY_DELTA_GAIN);

        // small epsilon to avoid noise
        if (out.magnitude() < VrTuning.ANGULAR_VELOCITY_DELTA_EPS) return null;
        return out;
    }
}
