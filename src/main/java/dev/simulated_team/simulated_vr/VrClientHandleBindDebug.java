/*
 * Keeps the latest grab geometry sent by the server: a centre point, a body orientation and, when
 * the server marks them ready, a hand and a block bind orientation. setFromServer overwrites all
 * of it at once. The getters and copy methods read it back, and quaternions are copied into
 * caller-owned objects so the shared instances are never handed out. clear lowers only the two
 * flags and leaves the numbers in place.
 */
package dev.simulated_team.simulated_vr;

import org.joml.Quaterniond;

/** Client-side mirror of the server's grab geometry, for debugging. */
public final class VrClientHandleBindDebug {

    private static boolean hasData;
    /** True when the server sent bind snapshots. */
    private static boolean bindSnapshotsReady;
    private static double cx;
    private static double cy;
    private static double cz;
    private static final Quaterniond Q_BODY = new Quaterniond();
    private static final Quaterniond Q_BIND_HAND = new Quaterniond();
    private static final Quaterniond Q_BIND_BLOCK = new Quaterniond();

    public static void setFromServer(
        final double wcx,
        final double wcy,
        final double wcz,
        final double rw,
        final double rx,
        final double ry,
        final double rz,
        final boolean bindReady,
        final double bhw,
        final double bhx,
        final double bhy,
        final double bhz,
        final double bbw,
        final double bbx,
        final double bby,
        final double bbz
    ) {
        hasData = true;
        bindSnapshotsReady = bindReady;
        cx = wcx;
        cy = wcy;
        cz = wcz;
        // The server's values arrive w-first, while JOML's set takes x, y, z, w, so the arguments
        // are reordered. Normalizing makes the stored rotation unit length even if the sent
        // components are not.
        Q_BODY.set(rx, ry, rz, rw);
        Q_BODY.normalize();
        if (bindReady) {
            Q_BIND_HAND.set(bhx, bhy, bhz, bhw);
            Q_BIND_HAND.normalize();
            Q_BIND_BLOCK.set(bbx, bby, bbz, bbw);
            Q_BIND_BLOCK.normalize();
        } else {
            // Without bind data, both bind quaternions fall back to the identity rotation, so the
            // copy methods still yield a valid no-op rotation.
            Q_BIND_HAND.identity();
            Q_BIND_BLOCK.identity();
        }
    }

    public static void clear() {
        hasData = false;
        bindSnapshotsReady = false;
    }

    public static boolean hasData() {
        return hasData;
    }

    public static double x() {
        return cx;
    }

    public static double y() {
        return cy;
    }

    public static double z() {
        return cz;
    }

    public static void copyBodyQuat(final Quaterniond dst) {
        dst.set(Q_BODY);
    }

    public static boolean isBindSnapshotsReady() {
        return bindSnapshotsReady;
    }

    public static void copyBindHandQuat(final Quaterniond dst) {
        dst.set(Q_BIND_HAND);
    }

    public static void copyBindBlockQuat(final Quaterniond dst) {
        dst.set(Q_BIND_BLOCK);
    }

    private VrClientHandleBindDebug() {
    }
}
