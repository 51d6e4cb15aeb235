/*
 * Switches the game's camera perspective once per client tick to match the VR camera mode setting.
 * The first tick that leaves NORMAL saves the player's own perspective, and restorePreviousCamera
 * puts it back once the override should end. appliedMode and previousCameraType are the shared
 * state that links these ticks together. The Sable sub-level views are used only while the camera
 * entity sits in a vehicle on a sub-level.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types.SableCameraTypes;
import dev.simulated_team.simulated_vr.VrClientCameraSettings;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class VrCameraViewClient {

    /**
     * Mode whose camera was last applied; NORMAL means no override is active, so restoring does
     * nothing.
     */
    private static VrClientCameraSettings.Mode appliedMode = VrClientCameraSettings.Mode.NORMAL;
    private static CameraType previousCameraType;

    private VrCameraViewClient() {
    }

    public static void onClientTickPost(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final VrClientCameraSettings.Mode mode = VrClientCameraSettings.mode();
        if (mode == VrClientCameraSettings.Mode.NORMAL || mc.level == null || mc.player == null) {
            restorePreviousCamera(mc);
            return;
        }

        // Saves the player's own perspective only on the first overriding tick, so later ticks do
        // not save the type this class set itself.
        if (appliedMode == VrClientCameraSettings.Mode.NORMAL) {
            previousCameraType = mc.options.getCameraType();
        }

        if (mode == VrClientCameraSettings.Mode.VANILLA_THIRD_PERSON) {
            setCameraType(mc, CameraType.THIRD_PERSON_BACK);
            appliedMode = mode;
            return;
        }
        if (mode == VrClientCameraSettings.Mode.DESKTOP_HANDS) {
            setCameraType(mc, CameraType.FIRST_PERSON);
            appliedMode = mode;
            return;
        }

        if (!VrClientCameraSettings.wantsContraptionCamera()) {
            restorePreviousCamera(mc);
            return;
        }

        final boolean seatedOnSubLevel = hasVehicleSubLevel(mc);
        // When not seated, a Sable view is undone, but any other perspective is left alone and
        // appliedMode keeps its value.
        if (!seatedOnSubLevel) {
            if (isSableCameraType(mc.options.getCameraType())) {
                restorePreviousCamera(mc);
            }
            return;
        }

        // Any mode reaching here other than CONTRAPTION_LOCKED gets the unlocked sub-level view.
        final CameraType desiredType = mode == VrClientCameraSettings.Mode.CONTRAPTION_LOCKED
                ? SableCameraTypes.SUB_LEVEL_VIEW
                : SableCameraTypes.SUB_LEVEL_VIEW_UNLOCKED;
        setCameraType(mc, desiredType);
        appliedMode = mode;
    }

    /**
     * Checks the camera entity, which need not be the player; all three checks must pass.
     */
    private static boolean hasVehicleSubLevel(final Minecraft mc) {
        final Entity cameraEntity = mc.cameraEntity;
        return cameraEntity != null
                && cameraEntity.getVehicle() != null
                && Sable.HELPER.getVehicleSubLevel(cameraEntity) != null;
    }

    private static void restorePreviousCamera(final Minecraft mc) {
        if (appliedMode == VrClientCameraSettings.Mode.NORMAL) {
            return;
        }
        // A saved Sable view, or no saved view, falls back to FIRST_PERSON, since a sub-level view
        // is only set while seated.
        final CameraType restoreType = previousCameraType != null && !isSableCameraType(previousCameraType)
                ? previousCameraType
                : CameraType.FIRST_PERSON;
        setCameraType(mc, restoreType);
        previousCameraType = null;
        appliedMode = VrClientCameraSettings.Mode.NORMAL;
    }

    private static void setCameraType(final Minecraft mc, final CameraType type) {
        // Writes the option only when it differs, so ticks that apply the same type make no
        // change.
        if (mc.options.getCameraType() != type) {
            mc.options.setCameraType(type);
        }
    }

    private static boolean isSableCameraType(final CameraType type) {
        return type == SableCameraTypes.SUB_LEVEL_VIEW || type == SableCameraTypes.SUB_LEVEL_VIEW_UNLOCKED;
    }
}
