// Stand-in for Sable: a sub-level's rigid body, its velocities and the impulses applied to it.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Matrix3d;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

public class RigidBodyHandle {
    private final ServerSubLevel subLevel;
    /** World frame. */
    private final Vector3d linearVelocity = new Vector3d();
    /** World frame, radians per second. */
    private final Vector3d angularVelocity = new Vector3d();

    public RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** Turns the plot-frame impulses of {@code total} into velocity changes, then clears it. */
    public void applyForcesAndReset(ForceTotal total) {
        double mass = this.subLevel.getMassTracker().getMass();
        if (mass > 0.0) {
            Quaterniondc orientation = this.subLevel.logicalPose().orientation();
            Vector3d dv = new Vector3d(total.getLinearImpulse()).div(mass);
            this.linearVelocity.add(orientation.transform(dv));

            Matrix3d inverseInertia = new Matrix3d(this.subLevel.getMassTracker().getInertiaTensor());
            if (Math.abs(inverseInertia.determinant()) > 1e-12) {
                inverseInertia.invert();
                Vector3d dw = inverseInertia.transform(new Vector3d(total.getAngularImpulse()));
                this.angularVelocity.add(orientation.transform(dw));
            }
        }
        total.reset();
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(this.linearVelocity);
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(this.angularVelocity);
    }
}
