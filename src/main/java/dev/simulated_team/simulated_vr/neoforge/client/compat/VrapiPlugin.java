/*
 * Receives the mc-vr-api instance through its plugin callback, stores it in the shared API field
 * that the camera code reads, and marks the VR API as available; until the callback runs, API
 * stays null.
 */
package dev.simulated_team.simulated_vr.neoforge.client.compat;

import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.neoforge.VrapiAvailability;

import net.blf02.neoforge.VRAPIPlugin;
import net.blf02.neoforge.VRAPIPluginProvider;
import net.blf02.vrapi.api.IVRAPI;

@VRAPIPlugin
public final class VrapiPlugin implements VRAPIPluginProvider {
    public static IVRAPI API;

    @Override
    public void getVRAPI(final IVRAPI api) {
        API = api;
        VrapiAvailability.setHasVrapi(true);
        SimulatedVr.LOGGER.info("Create Simulated VR: mc-vr-api (vrapi) connected");
    }
}
