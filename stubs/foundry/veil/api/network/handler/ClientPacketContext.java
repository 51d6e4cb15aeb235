// Stand-in for Veil: what a client-side packet handler knows about the packet.
package foundry.veil.api.network.handler;

/** Context of a packet received by the client. */
public interface ClientPacketContext {
}
