/*
 * Server-side player and server lifecycle handlers. On login, a player is sent the control beam
 * distance for the dimension they joined. On logout, that player's control binding is released. On
 * server stop, all runtime bindings are cleared so none outlive the server.
 */
package dev.simulated_team.simulated_vr.neoforge;

import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.network.packets.VrControlBeamConfigPacket;

import foundry.veil.api.network.VeilPacketManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class SimulatedVrServerEvents {
    private SimulatedVrServerEvents() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match skips any entity that is not a server player.
        if (event.getEntity() instanceof ServerPlayer player) {
            VeilPacketManager.player(player).sendPacket(new VrControlBeamConfigPacket(
                    VrMotionDemo.getControlBeamDistance(player.serverLevel().dimension())));
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // This keeps a departed player's binding from staying in server state.
            VrControlServerState.unbind(player);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        VrMotionDemo.clearRuntimeBindings();
    }
}
