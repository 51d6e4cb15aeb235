/*
 * Holds per-player server state for VR hand orientation: the latest world-space hand rotation as a
 * w,x,y,z quaternion, and a set of player-hand pairs waiting for a bind capture. The
 * single-argument overloads act on hand 0. clearPlayer drops all of one player's entries, and
 * clearAll empties both stores.
 */
package dev.simulated_team.simulated_vr;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VrHandleHandOrientationState {
    private VrHandleHandOrientationState() {}

    private static final Map<UUID, double[]> LATEST_HAND_QUAT_WXYZ = new ConcurrentHashMap<>();
    private static final Set<PlayerHand> PENDING_BIND_CAPTURE = ConcurrentHashMap.newKeySet();

    public static void setLatestHandWorldQuat(UUID player, double w, double x, double y, double z) {
        LATEST_HAND_QUAT_WXYZ.put(player, new double[]{w, x, y, z});
    }

    public static double[] getLatestHandQuatWxyz(UUID player) {
        double[] q = LATEST_HAND_QUAT_WXYZ.get(player);
        // Returns a clone so callers cannot change the stored values, or null if no quaternion has
        // been set for this player.
        return q == null ? null : q.clone();
    }

    public static void markPendingBindCapture(UUID player) {
        markPendingBindCapture(player, 0);
    }

    public static void markPendingBindCapture(UUID player, int handIndex) {
        PENDING_BIND_CAPTURE.add(PlayerHand.of(player, handIndex));
    }

    public static boolean isPendingBindCapture(UUID player) {
        return isPendingBindCapture(player, 0);
    }

    public static boolean isPendingBindCapture(UUID player, int handIndex) {
        return PENDING_BIND_CAPTURE.contains(PlayerHand.of(player, handIndex));
    }

    public static void clearPendingBindCapture(UUID player) {
        clearPendingBindCapture(player, 0);
    }

    public static void clearPendingBindCapture(UUID player, int handIndex) {
        PENDING_BIND_CAPTURE.remove(PlayerHand.of(player, handIndex));
    }

    public static void clearPlayer(UUID player) {
        LATEST_HAND_QUAT_WXYZ.remove(player);
        // Only hands 0 and 1 can be stored, so this removes both of the player's pending entries.
        PENDING_BIND_CAPTURE.removeIf(hand -> hand.playerId().equals(player));
    }

    public static void clearAll() {
        LATEST_HAND_QUAT_WXYZ.clear();
        PENDING_BIND_CAPTURE.clear();
    }

    private record PlayerHand(UUID playerId, int handIndex) {
        private static PlayerHand of(UUID playerId, int handIndex) {
            // Any index outside 0..1 falls back to 0, so hand 5 marks, checks and clears the same
            // entry as hand 0.
            return new PlayerHand(playerId, handIndex >= 0 && handIndex <= 1 ? handIndex : 0);
        }
    }
}
