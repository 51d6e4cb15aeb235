/*
 * Holds the mod's id, logger and single registrate, and starts the mod's registries and packets.
 * Callers reach the registrate through getRegistrate().
 */
package dev.simulated_team.simulated_vr;

import dev.simulated_team.simulated.registrate.SimulatedRegistrate;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.network.SimulatedVrPacketManager;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common mod entry: id, logger, registrate, and the start of the registries and packets.
 */
public final class SimulatedVr {
    public static final String MOD_ID = "simulated_vr";
    public static final Logger LOGGER = LoggerFactory.getLogger("Create Simulated VR");

    private static final SimulatedRegistrate REGISTRATE = new SimulatedRegistrate(MOD_ID);

    private SimulatedVr() {
    }

    public static SimulatedRegistrate getRegistrate() {
        return REGISTRATE;
    }

    /**
     * Builds an id in the mod's namespace, so path("vr_motion") gives simulated_vr:vr_motion.
     */
    public static ResourceLocation path(final String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Blocks are set up first, then block entity types, then packets.
     */
    public static void init() {
        SimulatedVrBlocks.init();
        SimulatedVrBlockEntityTypes.init();
        SimulatedVrPacketManager.init();
    }
}
