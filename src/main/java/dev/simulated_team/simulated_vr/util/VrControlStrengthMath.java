package dev.simulated_team.simulated_vr.util;

/** Pure mapping from control strength to supported mass and rotation intensity. */
public final class VrControlStrengthMath {

    public static int clampStrength(int strength, int minStrength, int maxStrength) {
        return Math.min(maxStrength, Math.max(minStrength, strength));
    }

    /**
     * Maps the strength range exponentially onto the supported mass range.
     */
    public static double supportedMassForStrength(int strength, int minStrength, int maxStrength,
                                                  double minSupportedMass, double maxSupportedMass) {
        int clamped = clampStrength(strength, minStrength, maxStrength);
        double t = (clamped - minStrength) / (double) (maxStrength - minStrength);
        double ratio = maxSupportedMass / minSupportedMass;
        return minSupportedMass * Math.pow(ratio, t);
    }

    /** Inverse of {@link #supportedMassForStrength}, clamped into the strength range. */
    public static int strengthForSupportedMass(double mass, int minStrength, int maxStrength,
                                               double minSupportedMass, double maxSupportedMass) {
        double clampedMass = Math.min(maxSupportedMass, Math.max(minSupportedMass, mass));
        double ratio = maxSupportedMass / minSupportedMass;
        double t = Math.log(clampedMass / minSupportedMass) / Math.log(ratio);
        return clampStrength((int) Math.round(minStrength + t * (maxStrength - minStrength)), minStrength, maxStrength);
    }

    /**
     * Mass used to size the force scale. Non-finite or non-positive masses fall back to the minimum,
     * small masses are raised to the minimum and large masses are capped by the supported mass.
     */
    public static double effectiveMass(double actualMass, double supportedMass, double minMass) {
        double saneMass = Double.isFinite(actualMass) && actualMass > 0.0 ? actualMass : minMass;
        return Math.min(supportedMass, Math.max(minMass, saneMass));
    }

    /**
     * Scales rotation response linearly from 0.15 at minimum strength to 0.30 at the default strength,
     * then to 1.00 at maximum strength.
     */
    public static double rotationIntensityForStrength(int strength, int minStrength, int defaultStrength, int maxStrength) {
        int clamped = clampStrength(strength, minStrength, maxStrength);
        if (clamped <= defaultStrength) {
            double t = (clamped - minStrength) / (double) (defaultStrength - minStrength);
            return 0.15 + t * 0.15; // 0.15 -> 0.30
        }
        double t = (clamped - defaultStrength) / (double) (maxStrength - defaultStrength);
        return 0.30 + t * 0.70; // 0.30 -> 1.00
    }

    private VrControlStrengthMath() {
    }
}
