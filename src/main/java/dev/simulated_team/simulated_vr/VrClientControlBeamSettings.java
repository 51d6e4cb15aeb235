package dev.simulated_team.simulated_vr;

/** Client preference for the control-beam length, in blocks. */
public final class VrClientControlBeamSettings {

    private static double beamDistance = 2.5;

    public static double getBeamDistance() {
        return beamDistance;
    }

    public static void setBeamDistance(final double blocks) {
        beamDistance = Math.clamp(blocks, 0.0, 64.0);
    }

    private VrClientControlBeamSettings() {
    }
}
