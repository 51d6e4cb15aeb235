/*
 * Carries a control beam distance to the client as a custom payload, serialized by CODEC as a
 * single double, and on handling stores it in the client's control beam settings.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

public record VrControlBeamConfigPacket(double beamDistance) implements CustomPacketPayload {
    public static final Type<VrControlBeamConfigPacket> TYPE = new Type<>(SimulatedVr.path("vr_control_beam_config"));
    /**
     * Writer and reader must stay symmetric: exactly one double, written and read in the same
     * order, with no other fields.
     */
    public static final StreamCodec<ByteBuf, VrControlBeamConfigPacket> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeDouble(packet.beamDistance()),
            buf -> new VrControlBeamConfigPacket(buf.readDouble())
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * No range check is done here; the received value is passed straight to the client settings.
     */
    public void handle(final ClientPacketContext ctx) {
        VrClientControlBeamSettings.setBeamDistance(this.beamDistance);
    }
}
