// Stand-in for Veil: what a server-side packet handler knows about the packet.
package foundry.veil.api.network.handler;

import net.minecraft.server.level.ServerPlayer;

/** Context of a packet received by the server. */
public interface ServerPacketContext {
    /** The player who sent the packet. */
    ServerPlayer player();
}
