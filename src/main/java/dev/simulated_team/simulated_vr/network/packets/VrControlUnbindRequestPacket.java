/*
 * Lets the client ask the server to release its handle; the server clears a current binding and
 * confirms with an unbound state packet.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrControlServerState;

import foundry.veil.api.network.VeilPacketManager;
import foundry.veil.api.network.handler.ServerPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

/**
 * C2S — client requests releasing its bound handle.
 */
public record VrControlUnbindRequestPacket() implements CustomPacketPayload {

    public static final Type<VrControlUnbindRequestPacket> TYPE = new Type<>(SimulatedVr.path("vr_control_unbind"));

    /**
     * The packet has no fields, so the codec writes nothing and reads nothing.
     */
    public static final StreamCodec<ByteBuf, VrControlUnbindRequestPacket> CODEC =
            StreamCodec.of((buf, p) -> {}, buf -> new VrControlUnbindRequestPacket());

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPacketContext context) {
        ServerPlayer player = context.player();
        // A request from a player with no binding gets no reply, so the client receives no unbound
        // confirmation in that case.
        if (!VrControlServerState.isBound(player)) {
            return;
        }
        VrControlServerState.unbind(player);
        VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.unbound());
    }
}
