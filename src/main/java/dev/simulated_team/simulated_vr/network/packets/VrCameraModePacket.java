/*
 * Carries a camera mode from server to client, encoded as one byte, and applies it to the client's
 * camera settings when it arrives.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientCameraSettings;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

public record VrCameraModePacket(VrClientCameraSettings.Mode mode) implements CustomPacketPayload {
    public static final Type<VrCameraModePacket> TYPE =
            new Type<>(SimulatedVr.path("vr_camera_mode"));
    /**
     * The mode travels as its id in a single byte and is read back unsigned (0 to 255), so an id
     * above 255 would not survive the round trip; Mode.byId turns the read value back into a mode.
     */
    public static final StreamCodec<ByteBuf, VrCameraModePacket> CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeByte(packet.mode().id()),
            buf -> new VrCameraModePacket(VrClientCameraSettings.Mode.byId(buf.readUnsignedByte()))
    );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The context is not used; the mode goes straight to VrClientCameraSettings.applyServerMode.
     */
    public void handle(ClientPacketContext ctx) {
        VrClientCameraSettings.applyServerMode(this.mode);
    }
}
