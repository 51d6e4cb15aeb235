/*
 * Common mod entrypoint constructed by NeoForge with the mod event bus. It attaches the
 * registrate's listeners to that bus, runs shared initialisation, and then subscribes command
 * registration and player and server lifecycle handlers on the game bus.
 */
package dev.simulated_team.simulated_vr.neoforge;

import dev.simulated_team.simulated_vr.SimulatedVr;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge entrypoint.
 */
@Mod(SimulatedVr.MOD_ID)
public final class SimulatedVrNeoForge {
    public SimulatedVrNeoForge(IEventBus modEventBus) {
        SimulatedVr.getRegistrate().registerEventListeners(modEventBus);
        SimulatedVr.init();
        // Commands are re-registered through this event whenever the server builds its command
        // dispatcher.
        NeoForge.EVENT_BUS.addListener(SimulatedVrCommands::register);
        NeoForge.EVENT_BUS.addListener(SimulatedVrServerEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(SimulatedVrServerEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(SimulatedVrServerEvents::onServerStopped);
    }
}
