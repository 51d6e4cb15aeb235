/*
 * Gates tracker velocity and angular sampling on a paired flag set by the server. Both sample
 * methods return null while unpaired; otherwise they pass the position or orientation and the
 * timestamp to their sampler. applyServerState and onVrExit reset both samplers whenever pairing
 * is updated or VR ends.
 */
package dev.simulated_team.simulated_vr;

import dev.simulated_team.simulated_vr.input.VrOrientationDeltaSampler;
import dev.simulated_team.simulated_vr.input.VrVector3d;
import dev.simulated_team.simulated_vr.input.VrVelocityDeltaSampler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;

public final class VrClientVelocityPairing {
    /**
     * AtomicBoolean makes writes to the flag visible across threads.
     */
    private static final AtomicBoolean PAIRED = new AtomicBoolean(false);

    private static final VrVelocityDeltaSampler SAMPLER = new VrVelocityDeltaSampler();
    private static final VrOrientationDeltaSampler ANGULAR = new VrOrientationDeltaSampler();

    private VrClientVelocityPairing() {
    }

    public static boolean isPaired() {
        return PAIRED.get();
    }

    public static void applyServerState(final boolean paired) {
        // The samplers are reset even when the flag value does not change, so every server update
        // restarts sampling.
        PAIRED.set(paired);
        SAMPLER.reset();
        ANGULAR.reset();
    }

    @Nullable
    public static VrVector3d sampleDeltaImpulseIfPaired(final VrVector3d yawCorrectedTrackerPos, final long nanoTime) {
        if (!PAIRED.get()) {
            return null;
        }
        return SAMPLER.sampleDeltaImpulseWorld(yawCorrectedTrackerPos, nanoTime);
    }

    @Nullable
    public static VrVector3d sampleDeltaAngularIfPaired(final Quaterniondc yawCorrectedTrackerOrientation, final long nanoTime) {
        if (!PAIRED.get()) {
            return null;
        }
        return ANGULAR.sampleDeltaImpulseWorld(yawCorrectedTrackerOrientation, nanoTime);
    }

    /** Resets both samplers when leaving VR. */
    public static void onVrExit() {
        SAMPLER.reset();
        ANGULAR.reset();
    }
}
