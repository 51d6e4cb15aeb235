/*
 * Computes a camera position for a VR player riding a vehicle that belongs to a Sable sub-level,
 * so the whole sub-level is seen from outside. getOverridePosition checks the settings flag, the
 * Vivecraft render pass, VR state and the vehicle's sub-level. When any check fails it calls reset
 * and returns null. Otherwise it places the camera behind the sub-level's rendered center, along a
 * horizontal look direction that is captured once and kept in static state until reset clears it.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientCameraSettings;
import dev.simulated_team.simulated_vr.neoforge.VrapiAvailability;
import dev.simulated_team.simulated_vr.neoforge.client.compat.VrapiPlugin;

import net.blf02.vrapi.api.data.IVRData;
import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class VrVivecraftCameraOverride {
    /**
     * Floor on the camera distance in blocks, so small sub-levels are still viewed from a few
     * blocks away.
     */
    private static final double MIN_DISTANCE = 4.0d;
    private static final double DISTANCE_SCALE = 1.9d;

    /**
     * Horizontal unit direction captured on the first successful call; null means it is recaptured
     * from the camera on the next call.
     */
    private static Vec3 lockedLookDirection;

    private VrVivecraftCameraOverride() {
    }

    public static @Nullable Vec3 getOverridePosition(final Camera camera, final float partialTick) {
        if (!VrClientCameraSettings.wantsContraptionCamera() || isVivecraftVanillaPass()) {
            reset();
            return null;
        }

        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !isPlayerInVr(mc)) {
            reset();
            return null;
        }

        final Entity cameraEntity = mc.cameraEntity;
        if (cameraEntity == null || cameraEntity.getVehicle() == null) {
            reset();
            return null;
        }

        final SubLevel subLevel = Sable.HELPER.getVehicleSubLevel(cameraEntity);
        if (!(subLevel instanceof ClientSubLevel clientSubLevel)) {
            reset();
            return null;
        }

        final Vec3 hmdPosition = getHmdPosition();
        final Vec3 currentEyePosition = camera.getPosition();
        // The camera's current offset from the headset position is added onto the new position, so
        // that offset is kept after the move; with no headset data the offset is zero.
        final Vec3 eyeOffset = hmdPosition == null ? Vec3.ZERO : currentEyePosition.subtract(hmdPosition);
        final Vec3 anchor = getSubLevelCenter(clientSubLevel, partialTick);
        final double distance = getSubLevelCameraDistance(clientSubLevel);
        final Vec3 lookDirection = getOrCaptureLookDirection(camera);
        // Lifts the camera by 18% of the distance, clamped to 0.75 to 4 blocks; a distance of
        // about 16.45 gives a bias of about 2.96.
        final double heightBias = Math.max(0.75d, Math.min(4.0d, distance * 0.18d));

        // Render the whole SubLevel from outside instead of moving the player's VR eye into it.
        return anchor.subtract(lookDirection.scale(distance)).add(0.0d, heightBias, 0.0d).add(eyeOffset);
    }

    public static void reset() {
        lockedLookDirection = null;
    }

    private static boolean isPlayerInVr(final Minecraft mc) {
        return VrapiAvailability.hasVrapi()
                && VrapiPlugin.API != null
                && mc.player != null
                && VrapiPlugin.API.playerInVR(mc.player);
    }

    private static @Nullable Vec3 getHmdPosition() {
        if (VrapiPlugin.API == null) {
            return null;
        }

        final IVRPlayer vrPlayer = VrapiPlugin.API.getRenderVRPlayer();
        if (vrPlayer == null) {
            return null;
        }

        final IVRData hmd = vrPlayer.getHMD();
        return hmd == null ? null : hmd.position();
    }

    /**
     * Bounding-box coordinates are treated as inclusive block indices, so adding 1 before halving
     * gives the middle of the blocks: min 0 and max 9 give 5. The local center is then mapped to
     * world space through the render pose interpolated by partialTick.
     */
    private static Vec3 getSubLevelCenter(final ClientSubLevel subLevel, final float partialTick) {
        final BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        final Vector3d localCenter = new Vector3d(
                (box.minX() + box.maxX() + 1.0d) * 0.5d,
                (box.minY() + box.maxY() + 1.0d) * 0.5d,
                (box.minZ() + box.maxZ() + 1.0d) * 0.5d
        );
        final Pose3dc pose = subLevel.renderPose(partialTick);
        final Vector3d worldCenter = pose.transformPosition(localCenter, new Vector3d());
        return new Vec3(worldCenter.x, worldCenter.y, worldCenter.z);
    }

    /**
     * Uses half the box diagonal scaled by 1.9, with each side at least one block and the result
     * at least MIN_DISTANCE; a 10x10x10 box has half diagonal sqrt(300)/2 ≈ 8.66, giving ≈ 16.45.
     */
    private static double getSubLevelCameraDistance(final ClientSubLevel subLevel) {
        final BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        final double dx = Math.max(1.0d, box.maxX() - box.minX() + 1.0d);
        final double dy = Math.max(1.0d, box.maxY() - box.minY() + 1.0d);
        final double dz = Math.max(1.0d, box.maxZ() - box.minZ() + 1.0d);
        final double halfDiagonal = Math.sqrt(dx * dx + dy * dy + dz * dz) * 0.5d;
        return Math.max(MIN_DISTANCE, halfDiagonal * DISTANCE_SCALE);
    }

    private static Vec3 getOrCaptureLookDirection(final Camera camera) {
        if (lockedLookDirection != null) {
            return lockedLookDirection;
        }

        final Vector3f look = camera.getLookVector();
        // The look vector is flattened onto the horizontal plane; looking nearly straight up or
        // down leaves almost no horizontal part, so +Z is used instead of normalizing a near-zero
        // vector.
        Vec3 direction = new Vec3(look.x, 0.0d, look.z);
        if (direction.lengthSqr() < 1.0e-6d) {
            direction = new Vec3(0.0d, 0.0d, 1.0d);
        } else {
            direction = direction.normalize();
        }

        lockedLookDirection = direction;
        return lockedLookDirection;
    }

    /**
     * Looks up Vivecraft's render pass type by reflection, so this runs without Vivecraft present;
     * a missing class or method counts as not a vanilla pass.
     */
    private static boolean isVivecraftVanillaPass() {
        try {
            final Class<?> type = Class.forName("org.vivecraft.client_xr.render_pass.RenderPassType");
            final Object result = type.getMethod("isVanilla").invoke(null);
            return result instanceof Boolean && (Boolean) result;
        } catch (final ReflectiveOperationException ignored) {
            return false;
        }
    }
}
