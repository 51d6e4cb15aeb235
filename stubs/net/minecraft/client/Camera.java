// Stand-in for Minecraft: the view point of a frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Where the frame is seen from, and the view direction. */
public class Camera {
    /** How far a detached (third person) camera sits from the eye; no block collision here. */
    private static final double DETACHED_DISTANCE = 4.0D;

    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private Vec3 position = Vec3.ZERO;

    public Camera() {
    }

    /**
     * Places the camera at the entity's eye looking along its view; {@code detached} moves it back from the eye,
     * {@code mirror} first turns it around to face the entity.
     */
    public void setup(Entity entity, boolean detached, boolean mirror) {
        Vec3 look = entity.getLookAngle();
        Vec3 eye = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
        forwards.set((float) look.x, (float) look.y, (float) look.z);
        if (mirror) {
            forwards.negate();
        }
        setPosition(detached
                ? eye.subtract(new Vec3(forwards.x, forwards.y, forwards.z).scale(DETACHED_DISTANCE))
                : eye);
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The unit view direction. */
    public Vector3f getLookVector() {
        return forwards;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }
}
