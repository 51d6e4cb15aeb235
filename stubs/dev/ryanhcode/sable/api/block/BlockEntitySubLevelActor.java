// Stand-in for Sable: a block entity that acts on its sub-level in every physics step.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface BlockEntitySubLevelActor {
    /** Called each physics step while the block entity is in a sub-level's plot. */
    void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep);
}
