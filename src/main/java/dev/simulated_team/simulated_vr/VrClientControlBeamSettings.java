/*
 * Holds one client-wide control-beam length shared through static accessors, starting at the
 * tuning default until a caller sets it.
 */
package dev.simulated_team.simulated_vr;

/** Client preference for the control-beam length, in blocks. */
public final class VrClientControlBeamSettings {

    private static double beamDistance = VrTuning.DEFAULT_CONTROL_BEAM_DISTANCE;

    public static double getBeamDistance() {
        return beamDistance;
    }

    public static void setBeamDistance(final double blocks) {
        // Out-of-range input is clamped to the tuning bounds rather than rejected.
        beamDistance = Math.clamp(blocks, VrTuning.MIN_CONTROL_BEAM_DISTANCE, VrTuning.MAX_CONTROL_BEAM_DISTANCE);
    }

    private VrClientControlBeamSettings() {
    }
}
