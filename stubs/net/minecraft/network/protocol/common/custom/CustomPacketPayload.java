// Stand-in for Minecraft: a custom network payload and its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A custom payload sent between client and server. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload type, equal by id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
