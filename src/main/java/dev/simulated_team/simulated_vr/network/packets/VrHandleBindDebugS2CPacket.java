/*
 * Carries a debug snapshot from server to client: the motion block's world center, the body
 * orientation, a flag, and two bind quaternions for hand and block, each sent w first. The client
 * handler passes every value unchanged to VrClientHandleBindDebug.setFromServer.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientHandleBindDebug;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/**
 * S2C — motion block center, body orientation and bind snapshots for client-side debugging.
 */
public record VrHandleBindDebugS2CPacket(
        double cx,
        double cy,
        double cz,
        double w,
        double x,
        double y,
        double z,
        boolean bindSnapshotsReady,
        double bhw,
        double bhx,
        double bhy,
        double bhz,
        double bbw,
        double bbx,
        double bby,
        double bbz
) implements CustomPacketPayload {

    public static final Type<VrHandleBindDebugS2CPacket> TYPE = new Type<>(SimulatedVr.path("vr_handle_bind_debug_s2c"));

    /**
     * Fifteen doubles and one boolean make 121 bytes; write and read order must stay identical.
     */
    public static final StreamCodec<ByteBuf, VrHandleBindDebugS2CPacket> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeDouble(p.cx);
                        buf.writeDouble(p.cy);
                        buf.writeDouble(p.cz);
                        buf.writeDouble(p.w);
                        buf.writeDouble(p.x);
                        buf.writeDouble(p.y);
                        buf.writeDouble(p.z);
                        // The flag sits between body orientation and the snapshots; when false,
                        // the sender fills both snapshot quaternions with identity.
                        buf.writeBoolean(p.bindSnapshotsReady);
                        buf.writeDouble(p.bhw);
                        buf.writeDouble(p.bhx);
                        buf.writeDouble(p.bhy);
                        buf.writeDouble(p.bhz);
                        buf.writeDouble(p.bbw);
                        buf.writeDouble(p.bbx);
                        buf.writeDouble(p.bby);
                        buf.writeDouble(p.bbz);
                    },
                    buf -> new VrHandleBindDebugS2CPacket(
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readBoolean(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble()));

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Forwards the fields in component order; setFromServer's parameters must keep the same order.
     */
    public void handle(ClientPacketContext context) {
        VrClientHandleBindDebug.setFromServer(
                cx, cy, cz, w, x, y, z,
                bindSnapshotsReady,
                bhw, bhx, bhy, bhz,
                bbw, bbx, bby, bbz);
    }
}
