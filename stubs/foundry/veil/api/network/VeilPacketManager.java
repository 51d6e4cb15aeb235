// Stand-in for Veil: registers payload types and delivers packets between the integrated server and its client.
package foundry.veil.api.network;

import foundry.veil.api.network.handler.ClientPacketContext;
import foundry.veil.api.network.handler.ServerPacketContext;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Packet registration and sending. Delivery is synchronous: each payload is encoded with its type's codec into a
 * buffer, a fresh payload is decoded from those bytes, and the receiving side's handler runs at once.
 */
public final class VeilPacketManager {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?, ServerPacketContext>> SERVERBOUND = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Registration<?, ClientPacketContext>> CLIENTBOUND = new HashMap<>();
    private static final ClientPacketContext CLIENT_CONTEXT = new ClientPacketContext() {
    };

    private VeilPacketManager() {
    }

    /** A manager for a mod's packets; types are global here, as there is one connection. */
    public static VeilPacketManager create(String modId, String version) {
        return new VeilPacketManager();
    }

    /** Registers a packet the client sends to the server. */
    public <T extends CustomPacketPayload> void registerServerbound(CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<? super ByteBuf, T> codec,
                                                                    PacketHandler<T, ServerPacketContext> handler) {
        SERVERBOUND.put(type, new Registration<>(codec, handler));
    }

    /** Registers a packet the server sends to a client. */
    public <T extends CustomPacketPayload> void registerClientbound(CustomPacketPayload.Type<T> type,
                                                                    StreamCodec<? super ByteBuf, T> codec,
                                                                    PacketHandler<T, ClientPacketContext> handler) {
        CLIENTBOUND.put(type, new Registration<>(codec, handler));
    }

    /** Sends to {@code player}'s client; only this client exists, so packets for other players are dropped. */
    public static PacketSink player(ServerPlayer player) {
        return payloads -> {
            for (CustomPacketPayload payload : payloads) {
                Registration<?, ClientPacketContext> registration = registration(CLIENTBOUND, payload, "clientbound");
                LocalPlayer local = Minecraft.getInstance().player;
                if (local != null && local.serverPlayer() == player) {
                    registration.deliver(payload, CLIENT_CONTEXT);
                }
            }
        };
    }

    /** Sends to the server as the local player; dropped when the client is in no world. */
    public static PacketSink server() {
        return payloads -> {
            for (CustomPacketPayload payload : payloads) {
                Registration<?, ServerPacketContext> registration = registration(SERVERBOUND, payload, "serverbound");
                LocalPlayer local = Minecraft.getInstance().player;
                if (local != null) {
                    ServerPlayer sender = local.serverPlayer();
                    registration.deliver(payload, () -> sender);
                }
            }
        };
    }

    private static <C> Registration<?, C> registration(Map<CustomPacketPayload.Type<?>, Registration<?, C>> registry,
                                                       CustomPacketPayload payload, String direction) {
        Registration<?, C> registration = registry.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("Unregistered " + direction + " packet type " + payload.type().id());
        }
        return registration;
    }

    /** Runs on the receiving side for each packet of a type. */
    @FunctionalInterface
    public interface PacketHandler<T extends CustomPacketPayload, C> {
        void handle(T payload, C context);
    }

    /** Where packets go. */
    @FunctionalInterface
    public interface PacketSink {
        void sendPacket(CustomPacketPayload... payloads);
    }

    private record Registration<T extends CustomPacketPayload, C>(StreamCodec<? super ByteBuf, T> codec,
                                                                  PacketHandler<T, C> handler) {
        /** Encodes the payload, decodes a fresh one from the bytes, and hands that to the handler. */
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, C context) {
            ByteBuf buffer = Unpooled.buffer();
            try {
                codec.encode(buffer, (T) payload);
                T received = codec.decode(buffer);
                if (buffer.isReadable()) {
                    throw new IllegalStateException("Packet " + payload.type().id() + " was larger than expected, found "
                            + buffer.readableBytes() + " bytes extra");
                }
                handler.handle(received, context);
            } finally {
                buffer.release();
            }
        }
    }
}
