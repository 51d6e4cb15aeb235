// Stand-in for vrapi: one VR headset with two controllers, posed by the host.
package net.blf02.vrapi;

import net.blf02.vrapi.api.IVRAPI;
import net.blf02.vrapi.api.data.IVRData;
import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The local player's VR device. Each pose is a world position plus yaw/pitch/roll in degrees (see {@link IVRData});
 * a device whose pose was never set is not tracked (null).
 */
public final class StandInVrDevice implements IVRAPI {
    private final Pose[] controllers = new Pose[2];
    private final IVRPlayer vrPlayer = new IVRPlayer() {
        @Override
        public @Nullable IVRData getHMD() {
            return hmd;
        }

        @Override
        public @Nullable IVRData getController(int index) {
            return index >= 0 && index < controllers.length ? controllers[index] : null;
        }
    };
    private boolean headsetOn;
    private boolean leftHanded;
    private @Nullable Pose hmd;

    public void setHeadsetOn(boolean headsetOn) {
        this.headsetOn = headsetOn;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public void setHmd(Vec3 position, float yaw, float pitch, float roll) {
        hmd = new Pose(position, yaw, pitch, roll);
    }

    /** Poses controller 0 or 1. */
    public void setController(int index, Vec3 position, float yaw, float pitch, float roll) {
        if (index < 0 || index >= controllers.length) {
            throw new IllegalArgumentException("No controller " + index);
        }
        controllers[index] = new Pose(position, yaw, pitch, roll);
    }

    /** True for the local player while the headset is on. */
    @Override
    public boolean playerInVR(Player player) {
        return headsetOn && isLocal(player);
    }

    @Override
    public @Nullable IVRPlayer getRenderVRPlayer() {
        return headsetOn ? vrPlayer : null;
    }

    @Override
    public boolean isLeftHanded(Player player) {
        return leftHanded && isLocal(player);
    }

    private static boolean isLocal(Player player) {
        LocalPlayer local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    /** A device pose; the rotation is yaw about world Y, then pitch about the device's X, then roll about its Z. */
    private record Pose(Vec3 position, float yaw, float pitch, float roll) implements IVRData {
        @Override
        public Vec3 getLookAngle() {
            double yawRad = Math.toRadians(yaw);
            double pitchRad = Math.toRadians(pitch);
            double horizontal = Math.cos(pitchRad);
            return new Vec3(-Math.sin(yawRad) * horizontal, Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
        }

        @Override
        public Matrix4f getRotationMatrix() {
            return new Matrix4f()
                    .rotateY((float) Math.toRadians(-yaw))
                    .rotateX((float) Math.toRadians(-pitch))
                    .rotateZ((float) Math.toRadians(roll));
        }

        @Override
        public float getPitch() {
            return pitch;
        }

        @Override
        public float getYaw() {
            return yaw;
        }

        @Override
        public float getRoll() {
            return roll;
        }
    }
}
