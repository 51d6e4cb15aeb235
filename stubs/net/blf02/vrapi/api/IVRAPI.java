// Stand-in for vrapi: the VR API.
package net.blf02.vrapi.api;

import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Questions about players in VR. */
public interface IVRAPI {
    /** Whether {@code player} plays in VR. */
    boolean playerInVR(Player player);

    /** The local player's tracked devices for rendering, or null when not in VR. */
    @Nullable IVRPlayer getRenderVRPlayer();

    boolean isLeftHanded(Player player);
}
