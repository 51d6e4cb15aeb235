/*
 * Keeps an on/off controller pairing flag for each server player, keyed by UUID in a concurrent
 * map where only paired players have an entry.
 */
package dev.simulated_team.simulated_vr;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side per-player controller pairing flag.
 */
public final class VrControllerPairing {

    private static final Map<UUID, Boolean> PAIRED = new ConcurrentHashMap<>();

    private VrControllerPairing() {}

    public static boolean isPaired(ServerPlayer player) {
        return Boolean.TRUE.equals(PAIRED.get(player.getUUID()));
    }

    public static boolean toggle(ServerPlayer player) {
        UUID id = player.getUUID();
        // A player with no entry counts as unpaired, so the first toggle returns true; turning the
        // flag off removes the entry instead of storing false.
        boolean next = !PAIRED.getOrDefault(id, false);
        if (next) {
            PAIRED.put(id, true);
        } else {
            PAIRED.remove(id);
        }
        return next;
    }
}
