/*
 * Registers every custom packet this mod sends between client and server on one shared Veil packet
 * manager. Each registration pairs a packet type with its stream codec and a handler that passes
 * the decoded packet and its context to the packet's own handle method. The first group is
 * serverbound (client to server) and the second clientbound (server to client). init has to run
 * before any of these packets is sent or received, or the manager has no codec for them.
 */
package dev.simulated_team.simulated_vr.network;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.network.packets.VrCameraModePacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBeamConfigPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlBoundStatePacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlHandleTickPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlUnbindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrDemoControlInfoPacket;
import dev.simulated_team.simulated_vr.network.packets.VrHandleBindDebugS2CPacket;
import dev.simulated_team.simulated_vr.network.packets.VrMotionImpulsePacket;
import dev.simulated_team.simulated_vr.network.packets.VrPairingStatePacket;

import foundry.veil.api.network.VeilPacketManager;

public final class SimulatedVrPacketManager {
    /**
     * Single manager for the mod, created under the mod id with the version string "0.1".
     */
    public static final VeilPacketManager INSTANCE = VeilPacketManager.create(SimulatedVr.MOD_ID, "0.1");

    public static void init() {
        // Serverbound handlers get a server context, so they can read the sending player through
        // ctx.player().
        INSTANCE.registerServerbound(VrMotionImpulsePacket.TYPE, VrMotionImpulsePacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerServerbound(VrControlBindRequestPacket.TYPE, VrControlBindRequestPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerServerbound(VrControlHandleTickPacket.TYPE, VrControlHandleTickPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerServerbound(VrControlUnbindRequestPacket.TYPE, VrControlUnbindRequestPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));

        // Clientbound handlers get a client context and run on the receiving client.
        INSTANCE.registerClientbound(VrPairingStatePacket.TYPE, VrPairingStatePacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerClientbound(VrDemoControlInfoPacket.TYPE, VrDemoControlInfoPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerClientbound(VrControlBoundStatePacket.TYPE, VrControlBoundStatePacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerClientbound(VrControlBeamConfigPacket.TYPE, VrControlBeamConfigPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerClientbound(VrHandleBindDebugS2CPacket.TYPE, VrHandleBindDebugS2CPacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
        INSTANCE.registerClientbound(VrCameraModePacket.TYPE, VrCameraModePacket.CODEC,
                (packet, ctx) -> packet.handle(ctx));
    }
}
