// Stand-in for vrapi: the tracked devices of a VR player.
package net.blf02.vrapi.api.data;

import org.jetbrains.annotations.Nullable;

/** Headset and controllers. */
public interface IVRPlayer {
    @Nullable IVRData getHMD();

    /** Controller 0 or 1, or null when it is not tracked. */
    @Nullable IVRData getController(int index);
}
