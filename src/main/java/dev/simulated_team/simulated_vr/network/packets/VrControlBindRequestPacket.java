/*
 * Carries a client's request to bind one VR hand to a control block and, on the server, decides
 * whether that bind happens. The client builds the packet with one of the static factories, which
 * zero-fill the fields its mode does not use. The codec writes all eleven fields in a fixed order.
 * On receipt, handle resolves or reuses a control session, checks the session's blocks, the
 * player's distance and the hand's distance, and only then binds. It then answers the client with
 * a bound-state packet.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.VrHandleHandOrientationState;
import dev.simulated_team.simulated_vr.VrTuning;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

import foundry.veil.api.network.VeilPacketManager;
import foundry.veil.api.network.handler.ServerPacketContext;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3d;

/**
 * Client -> server bind request for a world/sub-level {@code VrControlBlock}.
 * <p>
 * Modes (same packet, different flags):
 * <ol>
 *   <li>{@link #searchNearest} — bind to the nearest bindable control near the hand.</li>
 *   <li>{@link #targetWorldControl} — bind to an exact world control block.</li>
 *   <li>{@link #targetControl} — bind to a control block position in a given sub-level,
 *       optionally with a link id.</li>
 * </ol>
 */
public record VrControlBindRequestPacket(
        boolean searchNearest,
        long controlPosPacked,
        boolean controlInSublevel,
        long controlSublevelMost,
        long controlSublevelLeast,
        long linkMost,
        long linkLeast,
        double hx,
        double hy,
        double hz,
        int handIndex
) implements CustomPacketPayload {
    /**
     * Packet id registered as serverbound in SimulatedVrPacketManager.
     */
    public static final Type<VrControlBindRequestPacket> TYPE =
            new Type<>(SimulatedVr.path("vr_control_bind"));
    /**
     * The decoder reads the fields in exactly the order the encoder writes them; changing one side
     * without the other misaligns every later field.
     */
    public static final StreamCodec<ByteBuf, VrControlBindRequestPacket> CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.searchNearest());
                buf.writeLong(packet.controlPosPacked());
                buf.writeBoolean(packet.controlInSublevel());
                buf.writeLong(packet.controlSublevelMost());
                buf.writeLong(packet.controlSublevelLeast());
                buf.writeLong(packet.linkMost());
                buf.writeLong(packet.linkLeast());
                buf.writeDouble(packet.hx());
                buf.writeDouble(packet.hy());
                buf.writeDouble(packet.hz());
                buf.writeInt(packet.handIndex());
            },
            buf -> new VrControlBindRequestPacket(
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readInt()
            )
    );

    /**
     * Position, sub-level id and link id are zeroed because handle ignores them when searchNearest
     * is true.
     */
    public static VrControlBindRequestPacket searchNearest(final double hx, final double hy,
                                                           final double hz, final int handIndex) {
        return new VrControlBindRequestPacket(true, 0L, false, 0L, 0L, 0L, 0L, hx, hy, hz, handIndex);
    }

    /**
     * controlInSublevel is false, so handle builds the session key with a null sub-level id.
     */
    public static VrControlBindRequestPacket targetWorldControl(final BlockPos controlPos,
                                                                final double hx, final double hy,
                                                                final double hz, final int handIndex) {
        return new VrControlBindRequestPacket(false, controlPos.asLong(), false, 0L, 0L, 0L, 0L, hx, hy, hz, handIndex);
    }

    /**
     * Uses an all-zero UUID as the link id when the caller has none.
     */
    public static VrControlBindRequestPacket targetControl(final BlockPos controlPos,
                                                           final UUID controlSublevelId,
                                                           final double hx, final double hy,
                                                           final double hz, final int handIndex) {
        return targetControl(controlPos, controlSublevelId, new UUID(0L, 0L), hx, hy, hz, handIndex);
    }

    /**
     * UUIDs are split into most and least significant longs so they fit the packet's primitive
     * fields; handle rebuilds them with new UUID(most, least).
     */
    public static VrControlBindRequestPacket targetControl(final BlockPos controlPos,
                                                           final UUID controlSublevelId,
                                                           final UUID linkId,
                                                           final double hx, final double hy,
                                                           final double hz, final int handIndex) {
        return new VrControlBindRequestPacket(
                false,
                controlPos.asLong(),
                true,
                controlSublevelId.getMostSignificantBits(),
                controlSublevelId.getLeastSignificantBits(),
                linkId.getMostSignificantBits(),
                linkId.getLeastSignificantBits(),
                hx, hy, hz, handIndex
        );
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the server for the sending player. Every failed check returns silently, and the
     * client gets a reply only from the bind or stale-unbind paths.
     */
    public void handle(final ServerPacketContext ctx) {
        final ServerPlayer player = ctx.player();
        final ServerLevel level = (ServerLevel) player.level();
        // Only hand indexes 0 and 1 are accepted; anything else falls back to 0, so 5 or -1 both
        // act on hand 0.
        final int h = (this.handIndex >= 0 && this.handIndex <= 1) ? this.handIndex : 0;

        if (VrControlServerState.getBoundControlKey(player.getUUID(), h) != null) {
            // A still-valid bind wins; a stale one is cleared so this request can proceed.
            if (hasValidBoundSession(level, player, h)) {
                return;
            }
            // The stale entry is cleared and the client is told it is unbound, then the request
            // goes on as if no bind existed.
            unbindStaleServerState(player, h);
        }

        // The hand position is the client-reported world position; it is used both for the nearest
        // search and for the radius check below.
        final Vec3 hand = new Vec3(this.hx, this.hy, this.hz);
        final VrControlSessions.Session session;
        if (this.searchNearest) {
            // May return null when no bindable control lies within HANDLE_BIND_RADIUS of the hand.
            session = VrControlSessions.findNearestBindable(level, hand, VrTuning.HANDLE_BIND_RADIUS);
        } else {
            // A null sub-level id marks a control placed directly in the world rather than in a
            // sub-level.
            final UUID subLevelId = this.controlInSublevel
                    ? new UUID(this.controlSublevelMost, this.controlSublevelLeast) : null;
            // getOrCreate makes a session for this key if none exists yet, so a targeted request
            // can start a new session.
            session = VrControlSessions.getOrCreate(level, new VrControlSessions.Key(
                    level.dimension(), subLevelId, BlockPos.of(this.controlPosPacked),
                    new UUID(this.linkMost, this.linkLeast)));
        }
        // The control block entity, the motion block entity and the anchor must all resolve, or
        // the bind is dropped.
        if (session == null) {
            return;
        }

        final VrControlBlockEntity cbe = VrControlSessions.getControlBlockEntity(level, session);
        if (cbe == null) {
            return;
        }
        final VrMotionBlockEntity mbe = VrControlSessions.getMotionBlock(level, session);
        if (mbe == null) {
            return;
        }
        final Vec3 anchor = VrControlSessions.getControlAnchorWorld(level, session);
        if (anchor == null) {
            return;
        }
        final Vector3d playerPos = new Vector3d(player.getX(), player.getY(), player.getZ());
        // The player must be within 32 blocks of the control's anchor, measured from the player's
        // position rather than the hand.
        if (playerPos.distance(new Vector3d(anchor.x, anchor.y, anchor.z)) > 32.0) {
            return;
        }
        // Compares squared distances to avoid a square root; for example, with a radius of 2, a
        // hand about 2.24 away (squared 5) fails against the squared limit of 4.
        if (anchor.distanceToSqr(hand) > VrTuning.HANDLE_BIND_RADIUS * VrTuning.HANDLE_BIND_RADIUS) {
            return;
        }

        // If tryBind returns false nothing is sent, and the client keeps whatever state it already
        // had.
        if (VrControlServerState.tryBind(player, session, h)) {
            // The motion block's handle bind is cleared only after a successful bind, before the
            // new bound state is announced.
            mbe.clearHandleBind();
            // Marks this player and hand for a pending orientation capture, to be consumed by
            // VrHandleHandOrientationState.
            VrHandleHandOrientationState.markPendingBindCapture(player.getUUID(), h);
            VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.bound(h, session));
        }
    }

    /**
     * A recorded bind counts as valid only while its session still exists and both its control
     * block entity and motion block entity can still be found.
     */
    private static boolean hasValidBoundSession(final ServerLevel level, final ServerPlayer player,
                                                final int handIndex) {
        final VrControlSessions.Key key = VrControlServerState.getBoundControlKey(player.getUUID(), handIndex);
        if (key == null) {
            return false;
        }
        final VrControlSessions.Session session = VrControlSessions.get(level, key);
        return session != null
                && VrControlSessions.getControlBlockEntity(level, session) != null
                && VrControlSessions.getMotionBlock(level, session) != null;
    }

    /**
     * Clears the player's server-side bind through VrControlServerState.unbind, which takes only
     * the player, and sends an unbound-state packet so the client drops its bind too.
     */
    private static void unbindStaleServerState(final ServerPlayer player, final int handIndex) {
        VrControlServerState.unbind(player);
        VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.unbound());
    }
}
