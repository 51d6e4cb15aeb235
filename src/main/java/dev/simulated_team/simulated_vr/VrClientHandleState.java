/*
 * Mirrors, for each of two hands, whether a handle is bound and, if so, the control's block
 * position, optional sublevel id and link id, as sent by the server. applyFromServer rewrites one
 * hand's slot from packed longs. The queries read a slot by hand index, and the overloads without
 * an index use boundHandIndex. Every index passes through normalizeHand.
 */
package dev.simulated_team.simulated_vr;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** Client-side per-hand handle bind state, synced from the server. */
public final class VrClientHandleState {

    private static final boolean[] HANDLE_BOUND = new boolean[2];
    @Nullable
    private static final BlockPos[] BOUND_CONTROL_POS = new BlockPos[2];
    @Nullable
    private static final UUID[] BOUND_CONTROL_SUBLEVEL_ID = new UUID[2];
    @Nullable
    private static final UUID[] BOUND_LINK_ID = new UUID[2];

    public static void applyFromServer(
        final boolean bound,
        final int handIndex,
        final long controlPosPacked,
        final boolean controlPosInSublevel,
        final long sublevelMsb,
        final long sublevelLsb,
        final long linkMsb,
        final long linkLsb
    ) {
        final int h = normalizeHand(handIndex);
        HANDLE_BOUND[h] = bound;
        // When the hand is unbound, each of its fields is nulled, so data from an earlier bind
        // cannot be read back. The sublevel id is also null for a bound control that is not in a
        // sublevel.
        BOUND_CONTROL_POS[h] = bound ? BlockPos.of(controlPosPacked) : null;
        BOUND_CONTROL_SUBLEVEL_ID[h] = bound && controlPosInSublevel
            ? new UUID(sublevelMsb, sublevelLsb)
            : null;
        BOUND_LINK_ID[h] = bound ? new UUID(linkMsb, linkLsb) : null;
    }

    public static boolean isHandleBound() {
        return HANDLE_BOUND[0] || HANDLE_BOUND[1];
    }

    public static boolean isHandleBound(final int handIndex) {
        return HANDLE_BOUND[normalizeHand(handIndex)];
    }

    public static int boundHandIndex() {
        // Hand 0 wins if both hands are bound. With neither bound, this still returns 1.
        return HANDLE_BOUND[0] ? 0 : 1;
    }

    public static int boundViewHandIndex() {
        return boundHandIndex();
    }

    @Nullable
    public static BlockPos boundControlPos() {
        return boundControlPos(boundHandIndex());
    }

    @Nullable
    public static BlockPos boundControlPos(final int handIndex) {
        return BOUND_CONTROL_POS[normalizeHand(handIndex)];
    }

    @Nullable
    public static UUID boundControlSublevelId() {
        return boundControlSublevelId(boundHandIndex());
    }

    @Nullable
    public static UUID boundControlSublevelId(final int handIndex) {
        return BOUND_CONTROL_SUBLEVEL_ID[normalizeHand(handIndex)];
    }

    @Nullable
    public static UUID boundLinkId(final int handIndex) {
        return BOUND_LINK_ID[normalizeHand(handIndex)];
    }

    public static void clear() {
        for (int h = 0; h < HANDLE_BOUND.length; h++) {
            HANDLE_BOUND[h] = false;
            BOUND_CONTROL_POS[h] = null;
            BOUND_CONTROL_SUBLEVEL_ID[h] = null;
            BOUND_LINK_ID[h] = null;
        }
    }

    private static int normalizeHand(final int handIndex) {
        // Out-of-range indices, such as -1 or 2, map to hand 0 instead of throwing.
        return handIndex >= 0 && handIndex <= 1
            ? handIndex
            : 0;
    }

    private VrClientHandleState() {
    }
}
