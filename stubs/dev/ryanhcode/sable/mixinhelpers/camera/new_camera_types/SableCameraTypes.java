// Stand-in for Sable: the two camera perspectives Sable adds for riding a sub-level.
package dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types;

import net.minecraft.client.CameraType;

public final class SableCameraTypes {
    /** Views the sub-level from outside, turning with it. */
    public static final CameraType SUB_LEVEL_VIEW = new CameraType("SUB_LEVEL_VIEW", false, false);
    /** Views the sub-level from outside, not turning with it. */
    public static final CameraType SUB_LEVEL_VIEW_UNLOCKED = new CameraType("SUB_LEVEL_VIEW_UNLOCKED", false, false);

    private SableCameraTypes() {
    }
}
