/*
 * Carries the server's bound or released handle state to the client and applies it there. A bound
 * packet holds the hand index, the packed control block position, an optional sublevel UUID sent
 * as a presence flag plus two longs, and a link UUID sent as two longs. On the client, a bound
 * packet goes to VrClientHandleState and then resets the client cube pose. An unbound packet lets
 * VrClientControlCubePose capture releases first, then clears handle state, bind debug data and
 * cube pose.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientControlCubePose;
import dev.simulated_team.simulated_vr.VrClientHandleBindDebug;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.VrControlSessions;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/**
 * S2C — player bound / released handle.
 */
public record VrControlBoundStatePacket(
        boolean bound,
        int handIndex,
        long controlPosPacked,
        boolean controlInSublevel,
        long controlSublevelMost,
        long controlSublevelLeast,
        long linkMost,
        long linkLeast
) implements CustomPacketPayload {

    public static final Type<VrControlBoundStatePacket> TYPE = new Type<>(SimulatedVr.path("vr_control_bound_state"));

    /**
     * Writes and reads the eight components in one fixed order, 1+4+8+1+8+8+8+8 = 46 bytes, so any
     * change to either side must be made to both or every later field is misread.
     */
    public static final StreamCodec<ByteBuf, VrControlBoundStatePacket> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeBoolean(p.bound());
                        buf.writeInt(p.handIndex());
                        buf.writeLong(p.controlPosPacked());
                        buf.writeBoolean(p.controlInSublevel());
                        buf.writeLong(p.controlSublevelMost());
                        buf.writeLong(p.controlSublevelLeast());
                        buf.writeLong(p.linkMost());
                        buf.writeLong(p.linkLeast());
                    },
                    buf -> new VrControlBoundStatePacket(
                            buf.readBoolean(),
                            buf.readInt(),
                            buf.readLong(),
                            buf.readBoolean(),
                            buf.readLong(),
                            buf.readLong(),
                            buf.readLong(),
                            buf.readLong()));

    /**
     * Every field except the flag is zero, and the client handler reads only the flag before
     * taking the clearing path.
     */
    public static VrControlBoundStatePacket unbound() {
        return new VrControlBoundStatePacket(false, 0, 0L, false, 0L, 0L, 0L, 0L);
    }

    /**
     * Binds client handle UI to a specific handle index.
     */
    public static VrControlBoundStatePacket bound(int handIndex, VrControlSessions.Session session) {
        // A null sublevel id goes out as a false flag with both halves zero, so receivers must
        // test controlInSublevel rather than the halves; linkId has no such check and must be
        // present on the session.
        UUID controlSublevelId = session.controlSublevelId();
        return new VrControlBoundStatePacket(
                true,
                handIndex,
                session.controlPos().asLong(),
                controlSublevelId != null,
                controlSublevelId == null ? 0L : controlSublevelId.getMostSignificantBits(),
                controlSublevelId == null ? 0L : controlSublevelId.getLeastSignificantBits(),
                session.linkId().getMostSignificantBits(),
                session.linkId().getLeastSignificantBits()
        );
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ClientPacketContext context) {
        if (this.bound) {
            VrClientHandleState.applyFromServer(
                    true,
                    this.handIndex,
                    this.controlPosPacked,
                    this.controlInSublevel,
                    this.controlSublevelMost,
                    this.controlSublevelLeast,
                    this.linkMost,
                    this.linkLeast
            );
            // Cube pose is reset after new handle state is applied, so a fresh binding starts
            // without the previous cube pose.
            VrClientControlCubePose.clear();
            return;
        }

        // Runs while VrClientHandleState still holds the binding, ahead of the clears below that
        // wipe it.
        VrClientControlCubePose.captureReleasesFromBoundState();
        VrClientHandleState.clear();
        VrClientHandleBindDebug.clear();
        VrClientControlCubePose.clear();
    }
}
