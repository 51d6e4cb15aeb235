// Stand-in for vrapi: a plugin that is handed the VR API.
package net.blf02.neoforge;

import net.blf02.vrapi.api.IVRAPI;

/** Receives the VR API once, at start. */
public interface VRAPIPluginProvider {
    void getVRAPI(IVRAPI api);
}
