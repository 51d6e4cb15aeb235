// Stand-in for Sable: access to the physics engine's view of the sub-levels.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface PhysicsPipeline {
    /** Copies the sub-level's current pose into {@code dest}. */
    void readPose(ServerSubLevel subLevel, Pose3d dest);

    /** Wakes a sleeping body. */
    void wakeUp(ServerSubLevel subLevel);
}
