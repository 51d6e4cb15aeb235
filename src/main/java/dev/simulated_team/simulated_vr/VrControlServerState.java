/*
 * Tracks, on the server, which control session key each player hand holds, plus an optional
 * hand-to-cube offset per hand. Both live in concurrent maps keyed by a player id and a hand index
 * clamped to 0 or 1. tryBind claims a key for one hand. unbind releases it and also clears the
 * hand's offset, its pending bind capture and the motion block's handle bind. clearAll wipes
 * everything. Queries scan hand 0 before hand 1, so hand 0 takes precedence.
 */
package dev.simulated_team.simulated_vr;

import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Server-side registry of which player hands are bound to which VR motion control. */
public final class VrControlServerState {

    /**
     * tryBind keeps at most one hand per key, refusing a key that any player's hand already holds.
     */
    private static final Map<PlayerHand, VrControlSessions.Key> BOUND_CONTROL_KEY = new ConcurrentHashMap<>();
    private static final Map<PlayerHand, Vector3d> HAND_TO_CUBE_OFFSET_LOCAL = new ConcurrentHashMap<>();

    /** Binds to the session's {@link VrControlSessions.Key}, using hand 0. */
    public static boolean tryBind(final ServerPlayer player, final VrControlSessions.Session session) {
        return tryBind(player, session, 0);
    }

    public static boolean tryBind(final ServerPlayer player, final VrControlSessions.Session session, final int handIndex) {
        final PlayerHand hand = PlayerHand.of(player.getUUID(), handIndex);
        // Fails if this hand already holds a key, or if any hand, of this player or another, holds
        // the session's key. For example, a second player grabbing the same control gets false.
        if (BOUND_CONTROL_KEY.containsKey(hand)) return false;
        if (BOUND_CONTROL_KEY.containsValue(session.key())) return false;
        BOUND_CONTROL_KEY.put(hand, session.key());
        // A fresh bind starts without an offset, so any offset left from an earlier bind is
        // dropped.
        HAND_TO_CUBE_OFFSET_LOCAL.remove(hand);
        return true;
    }

    public static void unbind(final ServerPlayer player) {
        for (int hand = 0; hand < 2; hand++) {
            unbind(player, hand);
        }
        // Player-wide orientation state is cleared only here, after both hands are released, and
        // not in the per-hand unbind.
        VrHandleHandOrientationState.clearPlayer(player.getUUID());
    }

    public static void unbind(final ServerPlayer player, final int handIndex) {
        final PlayerHand hand = PlayerHand.of(player.getUUID(), handIndex);
        final VrControlSessions.Key controlKey = BOUND_CONTROL_KEY.remove(hand);
        HAND_TO_CUBE_OFFSET_LOCAL.remove(hand);
        VrHandleHandOrientationState.clearPendingBindCapture(player.getUUID(), hand.handIndex());
        // The block entity is looked up only on a server level and only if a key was bound.
        // Unbinding a hand that holds nothing therefore just clears the maps.
        if (player.level() instanceof ServerLevel sl) {
            final VrMotionBlockEntity mbe = controlKey == null
                ? null
                : VrMotionSpawnHelper.getMotionBlock(sl, controlKey);
            if (mbe != null) {
                mbe.clearHandleBind();
            }
        }
    }

    /** Clears every bound player's grab state. */
    public static void clearAll() {
        BOUND_CONTROL_KEY.clear();
        HAND_TO_CUBE_OFFSET_LOCAL.clear();
        VrHandleHandOrientationState.clearAll();
    }

    public static void setBoundHandIndex(final UUID player, final int handIndex) {
        // Intentionally does nothing.
    }

    public static int getBoundHandIndex(final UUID player) {
        for (int hand = 0; hand < 2; hand++) {
            if (BOUND_CONTROL_KEY.containsKey(PlayerHand.of(player, hand))) {
                return hand;
            }
        }
        // Returns 0 both when hand 0 is bound and when neither hand is bound; isBound tells the
        // two cases apart.
        return 0;
    }

    public static int getBoundHandIndex(final UUID player, final VrControlSessions.Key controlKey) {
        for (int hand = 0; hand < 2; hand++) {
            final PlayerHand ph = PlayerHand.of(player, hand);
            // Calling equals on controlKey tolerates a missing entry, since get returns null for
            // an unbound hand.
            if (controlKey.equals(BOUND_CONTROL_KEY.get(ph))) {
                return hand;
            }
        }
        return 0;
    }

    @Nullable
    public static VrControlSessions.Key getBoundControlKey(final UUID player) {
        for (int hand = 0; hand < 2; hand++) {
            final VrControlSessions.Key key = BOUND_CONTROL_KEY.get(PlayerHand.of(player, hand));
            if (key != null) return key;
        }
        return null;
    }

    @Nullable
    public static VrControlSessions.Key getBoundControlKey(final UUID player, final int handIndex) {
        return BOUND_CONTROL_KEY.get(PlayerHand.of(player, handIndex));
    }

    public static boolean isBoundTo(final ServerPlayer player, final VrControlSessions.Key controlKey) {
        for (int hand = 0; hand < 2; hand++) {
            if (isBoundTo(player, hand, controlKey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBoundTo(final ServerPlayer player, final int handIndex, final VrControlSessions.Key controlKey) {
        final VrControlSessions.Key bound = BOUND_CONTROL_KEY.get(PlayerHand.of(player.getUUID(), handIndex));
        return bound != null && bound.equals(controlKey);
    }

    public static void setHandToCubeOffsetLocal(final UUID player, final Vector3dc handToCubeOffsetLocal) {
        setHandToCubeOffsetLocal(player, 0, handToCubeOffsetLocal);
    }

    public static void setHandToCubeOffsetLocal(final UUID player, final int handIndex, final Vector3dc handToCubeOffsetLocal) {
        // The offset is stored as a copy, and getHandToCubeOffsetLocal returns a fresh copy, so
        // callers can change their vectors without changing the map.
        HAND_TO_CUBE_OFFSET_LOCAL.put(PlayerHand.of(player, handIndex), new Vector3d(handToCubeOffsetLocal));
    }

    @Nullable
    public static Vector3d getHandToCubeOffsetLocal(final UUID player) {
        return getHandToCubeOffsetLocal(player, 0);
    }

    @Nullable
    public static Vector3d getHandToCubeOffsetLocal(final UUID player, final int handIndex) {
        final Vector3d offset = HAND_TO_CUBE_OFFSET_LOCAL.get(PlayerHand.of(player, handIndex));
        return offset == null ? null : new Vector3d(offset);
    }

    /** Returns a copy, safe to iterate while unbinding. */
    public static List<UUID> copyBoundPlayerIds() {
        final List<UUID> players = new ArrayList<>();
        // A player with both hands bound has two map entries but appears once in the list. The
        // list is separate from the map, so unbind calls made while iterating it do not affect it.
        for (final PlayerHand hand : BOUND_CONTROL_KEY.keySet()) {
            if (!players.contains(hand.playerId())) {
                players.add(hand.playerId());
            }
        }
        return players;
    }

    public static boolean isBound(final ServerPlayer player) {
        return isBound(player.getUUID());
    }

    public static boolean isBound(final UUID player) {
        return BOUND_CONTROL_KEY.containsKey(PlayerHand.of(player, 0))
            || BOUND_CONTROL_KEY.containsKey(PlayerHand.of(player, 1));
    }

    private record PlayerHand(UUID playerId, int handIndex) {
        /**
         * The record's generated equals and hashCode cover both fields, so clamping here puts an
         * out-of-range index, such as 5, on the same key as hand 0.
         */
        private static PlayerHand of(final UUID playerId, final int handIndex) {
            return new PlayerHand(
                playerId,
                handIndex >= 0 && handIndex <= 1 ? handIndex : 0
            );
        }
    }

    private VrControlServerState() {
    }
}
