// Stand-in for Sable: a sum of linear and angular impulses in a sub-level's plot frame.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ForceTotal {
    private final Vector3d linearImpulse = new Vector3d();
    private final Vector3d angularImpulse = new Vector3d();

    /** Adds an impulse at a plot point and its torque about the plot's rotation point. */
    public void applyImpulseAtPoint(ServerSubLevel subLevel, Vector3dc localPoint, Vector3dc localImpulse) {
        Vector3d arm = new Vector3d(localPoint).sub(subLevel.logicalPose().rotationPoint());
        this.linearImpulse.add(localImpulse);
        this.angularImpulse.add(arm.cross(localImpulse));
    }

    public void applyLinearAndAngularImpulse(Vector3dc linear, Vector3dc angular) {
        this.linearImpulse.add(linear);
        this.angularImpulse.add(angular);
    }

    public Vector3dc getLinearImpulse() {
        return this.linearImpulse;
    }

    public Vector3dc getAngularImpulse() {
        return this.angularImpulse;
    }

    public void reset() {
        this.linearImpulse.zero();
        this.angularImpulse.zero();
    }
}
