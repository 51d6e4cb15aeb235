package dev.simulated_team.simulated_vr.util;

import org.joml.Quaterniond;

/**
 * Fills a JOML {@link Quaterniond} from components given in {@code (w, x, y, z)} order;
 * JOML itself takes {@code (x, y, z, w)}.
 */
public final class VrQuatFromNetwork {

    private VrQuatFromNetwork() {
    }

    public static void setFromWxyz(double w, double x, double y, double z, Quaterniond out) {
        out.set(x, y, z, w);
    }

    public static void setNormalized(double w, double x, double y, double z, Quaterniond out) {
        setFromWxyz(w, x, y, z, out);
        if (out.lengthSquared() < 1.0e-20) {
            out.identity();
            return;
        }
        out.normalize();
    }
}
