// Stand-in for Minecraft: a thing in a world with a position, rotation and id.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** An entity: position, rotation in degrees (yRot 0 looks south, +Z), sneaking and the vehicle it rides. */
public class Entity {
    public int tickCount;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private @Nullable Entity vehicle;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** One game tick. */
    public void tick() {
        tickCount++;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(getX(), getY(), getZ());
    }

    public double getEyeY() {
        return getY();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit view vector from pitch and yaw, as Minecraft computes it. */
    public Vec3 getLookAngle() {
        float pitch = getXRot() * ((float) Math.PI / 180.0F);
        float yaw = -getYRot() * ((float) Math.PI / 180.0F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    /** Rides {@code vehicle} (leaving any other first); false if that is this entity or already its vehicle. */
    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle == this.vehicle) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        this.vehicle = null;
    }
}
