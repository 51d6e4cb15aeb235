package dev.simulated_team.simulated_vr.neoforge;

/**
 * Tracks whether Vivecraft/vrapi is present, so vr* classes are not touched without it.
 */
public final class VrapiAvailability {
    private static volatile boolean hasVrapi;

    private VrapiAvailability() {
    }

    public static boolean hasVrapi() {
        return hasVrapi;
    }

    public static void setHasVrapi(boolean value) {
        hasVrapi = value;
    }
}
