/*
 * Carries a single paired flag that is decoded and handled on the client, where handle passes it
 * to VrClientVelocityPairing.applyServerState without changing it.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientVelocityPairing;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

public record VrPairingStatePacket(boolean paired) implements CustomPacketPayload {

    public static final Type<VrPairingStatePacket> TYPE = new Type<>(SimulatedVr.path("vr_pairing_state"));
    /**
     * The wire form is just one boolean written with ByteBufCodecs.BOOL, and decoding rebuilds the
     * record through its canonical constructor.
     */
    public static final StreamCodec<ByteBuf, VrPairingStatePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, VrPairingStatePacket::paired,
            VrPairingStatePacket::new
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ClientPacketContext context) {
        VrClientVelocityPairing.applyServerState(this.paired);
    }
}
