package dev.simulated_team.simulated_vr.util;

import org.joml.Quaterniond;

/**
 * Hand rotation relative to the headset.
 */
public final class VrViewRelativeHandRotation {

    private VrViewRelativeHandRotation() {
    }

    /**
     * Returns {@code inverse(Q_head) * Q_hand} into {@code out}; {@code qHmd} is the headset orientation.
     */
    public static Quaterniond handRelativeToHead(Quaterniond qHmd, Quaterniond qHand, Quaterniond out) {
        return new Quaterniond(qHmd).invert().mul(qHand, out);
    }
}
