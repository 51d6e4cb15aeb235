/*
 * Sends the demo motion sublevel id and the demo control block position from server to client,
 * where the handler stores them in VrClientDemoControlInfo.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrClientDemoControlInfo;

import foundry.veil.api.network.handler.ClientPacketContext;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/**
 * S2C — demo motion sublevel id + demo control position.
 */
public record VrDemoControlInfoPacket(
        UUID sublevelId,
        long controlPosPacked
) implements CustomPacketPayload {

    public static final Type<VrDemoControlInfoPacket> TYPE = new Type<>(SimulatedVr.path("vr_demo_control_info"));

    /**
     * The UUID goes through UUIDUtil's codec and the position as a variable-length long, in that
     * order; values with the top bit set take the full ten bytes.
     */
    public static final StreamCodec<ByteBuf, VrDemoControlInfoPacket> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC,
                    VrDemoControlInfoPacket::sublevelId,
                    ByteBufCodecs.VAR_LONG,
                    VrDemoControlInfoPacket::controlPosPacked,
                    VrDemoControlInfoPacket::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ClientPacketContext context) {
        // The packed long is turned back into a BlockPos only on the receiving side.
        VrClientDemoControlInfo.set(this.sublevelId, BlockPos.of(this.controlPosPacked));
    }
}
