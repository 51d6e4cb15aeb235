// Stand-in for Sable: a mutable pose mapping plot coordinates to world coordinates.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** world = position + orientation * (local - rotationPoint). */
public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    /** The identity pose. */
    public Pose3d() {
    }

    @Override
    public Vector3d position() {
        return this.position;
    }

    @Override
    public Quaterniond orientation() {
        return this.orientation;
    }

    @Override
    public Vector3d rotationPoint() {
        return this.rotationPoint;
    }

    /** Copies {@code other} into this pose. */
    public Pose3d set(Pose3dc other) {
        this.position.set(other.position());
        this.orientation.set(other.orientation());
        this.rotationPoint.set(other.rotationPoint());
        return this;
    }

    @Override
    public Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        dest.set(local).sub(this.rotationPoint);
        this.orientation.transform(dest);
        return dest.add(this.position);
    }

    /** Plot coordinates to world coordinates. */
    public Vec3 transformPosition(Vec3 local) {
        Vector3d v = this.transformPosition(new Vector3d(local.x, local.y, local.z), new Vector3d());
        return new Vec3(v.x, v.y, v.z);
    }

    /** World coordinates to plot coordinates, in place. */
    public Vector3d transformPositionInverse(Vector3d position) {
        position.sub(this.position);
        this.orientation.transformInverse(position);
        return position.add(this.rotationPoint);
    }

    /** A world direction to the plot frame; returns {@code dest}. */
    public Vector3d transformNormalInverse(Vector3dc normal, Vector3d dest) {
        return this.orientation.transformInverse(normal, dest);
    }
}
