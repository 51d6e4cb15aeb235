/*
 * Tracks the motion-cube pose of the local player's two hands (index 0 and 1) in static per-hand
 * arrays shared by every caller. updateFromHand recomputes each hand's cube center and rendered
 * orientation from the hand transform. It zeroes that hand's local offset whenever the control
 * position or link changes. captureReleasesFromBoundState snapshots the poses of hands that have a
 * pose and are bound into a concurrent map. consumeReleasedPose later removes and returns one
 * snapshot, first by exact key and then ignoring the sublevel id. Out-of-range hand indices fall
 * back to hand 0.
 */
package dev.simulated_team.simulated_vr;

import dev.simulated_team.simulated_vr.util.VrControlCubePose;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Client-only VR motion-cube tool transform for the local player, kept per hand together with a hand-local cube
 * offset.
 */
public final class VrClientControlCubePose {

    /**
     * True once updateFromHand has run for that hand since the last clear.
     */
    private static final boolean[] CAPTURED = new boolean[2];
    @Nullable
    private static final BlockPos[] CONTROL_POS = new BlockPos[2];
    @Nullable
    private static final UUID[] LINK_ID = new UUID[2];
    /**
     * Per-hand vectors mutated in place and never reallocated; only ever reset to zero in this
     * code.
     */
    private static final Vector3d[] HAND_TO_CUBE_OFFSET_LOCAL = {new Vector3d(), new Vector3d()};
    private static final Vec3[] CENTER = {Vec3.ZERO, Vec3.ZERO};
    private static final Quaterniond[] RENDERED_ORIENTATION = {new Quaterniond(), new Quaterniond()};
    /**
     * Snapshots keyed by control, sublevel and link; clear() leaves them untouched.
     */
    private static final Map<ReleaseKey, ReleasedPose> RELEASED_POSES = new ConcurrentHashMap<>();

    public record ReleasedPose(
        BlockPos controlPos,
        @Nullable
        UUID controlSublevelId,
        UUID linkId,
        Vec3 center,
        Quaterniond orientation
    ) {}

    private record ReleaseKey(
        BlockPos controlPos,
        @Nullable
        UUID controlSublevelId,
        UUID linkId
    ) {}

    /**
     * Passes a null link id, so alternating with the linked overload resets the offset each time,
     * since Objects.equals(null, id) is false.
     */
    public static void updateFromHand(
        final BlockPos controlPos,
        final int handIndex,
        final Vec3 anchor,
        final Vec3 handPosition,
        final Quaterniondc handOrientation
    ) {
        updateFromHand(controlPos, null, handIndex, anchor, handPosition, handOrientation);
    }

    public static void updateFromHand(
        final BlockPos controlPos,
        @Nullable
        final UUID linkId,
        final int handIndex,
        final Vec3 anchor,
        final Vec3 handPosition,
        final Quaterniondc handOrientation
    ) {
        final int h = normalizeHand(handIndex);
        // A new control or link resets the captured hand-local offset.
        if (!CAPTURED[h]
            || CONTROL_POS[h] == null
            || !CONTROL_POS[h].equals(controlPos)
            || !Objects.equals(LINK_ID[h], linkId)) {
            HAND_TO_CUBE_OFFSET_LOCAL[h].set(0, 0, 0);
            CAPTURED[h] = true;
            // immutable() keeps later changes to a mutable argument from altering the stored
            // comparison key.
            CONTROL_POS[h] = controlPos.immutable();
            LINK_ID[h] = linkId;
        }
        CENTER[h] = VrControlCubePose.cubeCenterFromHand(handPosition, handOrientation, HAND_TO_CUBE_OFFSET_LOCAL[h]);
        // Writes into the hand's stored quaternion in place.
        VrControlCubePose.renderedCubeOrientationFromHand(handOrientation, RENDERED_ORIENTATION[h]);
    }

    public static boolean hasPose() {
        return hasPose(0) || hasPose(1);
    }

    public static boolean hasPose(final int handIndex) {
        return CAPTURED[normalizeHand(handIndex)];
    }

    public static Vec3 center() {
        return center(0);
    }

    /**
     * Vec3.ZERO before the hand's first update or after clear().
     */
    public static Vec3 center(final int handIndex) {
        return CENTER[normalizeHand(handIndex)];
    }

    public static void copyRenderedOrientation(final Quaterniond dst) {
        copyRenderedOrientation(0, dst);
    }

    /**
     * Copies into dst so callers never hold the stored quaternion.
     */
    public static void copyRenderedOrientation(final int handIndex, final Quaterniond dst) {
        dst.set(RENDERED_ORIENTATION[normalizeHand(handIndex)]);
    }

    /** Stores the current pose of every bound, captured hand so it can be consumed later. */
    public static void captureReleasesFromBoundState() {
        for (int hand = 0; hand < CAPTURED.length; hand++) {
            // Skips hands with no pose or no binding, and below also those missing a position or
            // link id.
            if (!CAPTURED[hand] || !VrClientHandleState.isHandleBound(hand)) continue;
            final BlockPos boundPos = VrClientHandleState.boundControlPos(hand);
            final UUID linkId = VrClientHandleState.boundLinkId(hand);
            if (boundPos == null || linkId == null) continue;
            final UUID controlSubLevelId = VrClientHandleState.boundControlSublevelId(hand);
            final ReleaseKey key = new ReleaseKey(boundPos, controlSubLevelId, linkId);
            // Replaces any earlier snapshot with the same key; the orientation is copied because
            // later updates overwrite RENDERED_ORIENTATION in place.
            RELEASED_POSES.put(
                key,
                new ReleasedPose(boundPos, controlSubLevelId, linkId, CENTER[hand], new Quaterniond(RENDERED_ORIENTATION[hand]))
            );
        }
    }

    @Nullable
    public static ReleasedPose consumeReleasedPose(
        final BlockPos controlPos,
        @Nullable
        final UUID controlSublevelId,
        final UUID linkId
    ) {
        final ReleaseKey exact = new ReleaseKey(controlPos, controlSublevelId, linkId);
        final ReleasedPose exactPose = RELEASED_POSES.remove(exact);
        // An exact match wins, including a null sublevel id on both sides.
        if (exactPose != null) return exactPose;
        // Fall back to a match that ignores the sublevel id.
        for (final Map.Entry<ReleaseKey, ReleasedPose> entry : RELEASED_POSES.entrySet()) {
            final ReleaseKey key = entry.getKey();
            // With several entries differing only in sublevel, which one is returned depends on
            // the map's unspecified iteration order.
            if (key.controlPos().equals(controlPos) && key.linkId().equals(linkId)) {
                return RELEASED_POSES.remove(key);
            }
        }
        return null;
    }

    public static void clear() {
        // Resets only the live per-hand state; stored release snapshots stay available to
        // consumeReleasedPose.
        for (int h = 0; h < CAPTURED.length; h++) {
            CAPTURED[h] = false;
            CONTROL_POS[h] = null;
            LINK_ID[h] = null;
            CENTER[h] = Vec3.ZERO;
            HAND_TO_CUBE_OFFSET_LOCAL[h].set(0, 0, 0);
            RENDERED_ORIENTATION[h].identity();
        }
    }

    private static int normalizeHand(final int handIndex) {
        // Anything but 0 or 1 becomes 0, e.g. 2 or -1 reads and writes hand 0.
        return handIndex >= 0 && handIndex <= 1
            ? handIndex
            : 0;
    }

    private VrClientControlCubePose() {
    }
}
