// Stand-in for vrapi: the pose of one tracked device.
package net.blf02.vrapi.api.data;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * A device pose in the world. Angles in degrees: yaw as Minecraft's (0 looks south, +Z; 90 looks west), pitch
 * positive looking up, roll about the forward axis (positive tilts the top to the device's right).
 */
public interface IVRData {
    Vec3 position();

    /** The unit forward direction. */
    Vec3 getLookAngle();

    /** The device's rotation: device +Z is its forward, +Y its up. */
    Matrix4f getRotationMatrix();

    float getPitch();

    float getYaw();

    float getRoll();
}
