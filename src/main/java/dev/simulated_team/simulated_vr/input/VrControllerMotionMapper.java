/*
 * Turns a series of timestamped controller positions into an impulse vector, comparing each new
 * position with the one stored by the previous call. The impulse is velocityGain times the
 * velocity plus displacementGain times the displacement. It is zeroed when both are below their
 * epsilons and scaled down to maxImpulse when it is larger. Position and time carry over between
 * calls, so reset makes the next sample a fresh baseline.
 */
package dev.simulated_team.simulated_vr.input;

public class VrControllerMotionMapper {
    private VrVector3d previousPos;
    /**
     * -1 means no sample has been taken yet; all timestamps are in nanoseconds.
     */
    private long lastTickNanos = -1;

    private double velocityGain = 1.0;
    private double displacementGain = 1.0;
    private double epsilonDp = 1e-3;
    private double epsilonV = 1e-2;

    private double maxImpulse = 100.0;

    private static final double MIN_DT_SECONDS = 1e-6;

    public void reset() {
        previousPos = null;
        lastTickNanos = -1;
    }

    public void setParams(double velocityGain, double displacementGain, double epsilonDp, double epsilonV, double maxImpulse) {
        if (velocityGain < 0 || displacementGain < 0) throw new IllegalArgumentException("Parameters a and b must be non-negative.");
        if (epsilonDp < 0 || epsilonV < 0) throw new IllegalArgumentException("Epsilon values must be non-negative.");
        if (maxImpulse < 0) throw new IllegalArgumentException("maxImpulse must be non-negative.");

        this.velocityGain = velocityGain;
        this.displacementGain = displacementGain;
        this.epsilonDp = epsilonDp;
        this.epsilonV = epsilonV;
        this.maxImpulse = maxImpulse;
    }

    public VrVector3d computeImpulse(VrVector3d newPos, long timeNanos) {
        // The first sample only stores the baseline and returns no impulse.
        if (this.previousPos == null || lastTickNanos < 0) {
            this.previousPos = newPos;
            lastTickNanos = timeNanos;
            return VrVector3d.ZERO;
        }

        double dt = (timeNanos - lastTickNanos) / 1_000_000_000.0;
        // An equal or earlier timestamp returns zero and keeps the old baseline. Very small
        // positive gaps are raised to one microsecond so the velocity stays finite.
        if (dt <= 0) return VrVector3d.ZERO;
        dt = Math.max(dt, MIN_DT_SECONDS);

        VrVector3d dp = newPos.subtract(previousPos);
        VrVector3d v = dp.multiply(1.0 / dt);

        previousPos = newPos;
        lastTickNanos = timeNanos;

        double magDp = dp.magnitude();
        double magV = v.magnitude();

        // Example: dp 0.02 over 0.05 s gives v 0.4. With both gains at 1, the raw magnitude is
        // 0.42.
        if (magDp < epsilonDp && magV < epsilonV) return VrVector3d.ZERO;

        VrVector3d velocityComponent = v.multiply(velocityGain);
        VrVector3d displacementComponent = dp.multiply(displacementGain);
        VrVector3d raw = velocityComponent.add(displacementComponent);

        double magRaw = raw.magnitude();
        // Scaling keeps the direction. For example, a raw magnitude of 250 with maxImpulse 100
        // multiplies every axis by 0.4.
        if (magRaw > maxImpulse) {
            double scale = maxImpulse / magRaw;
            return raw.multiply(scale);
        }

        return raw;
    }

}
