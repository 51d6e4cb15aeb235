// Stand-in for Sable: the physics step of a server level's sub-levels (no gravity, no collisions).
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private final ServerSubLevelContainer container;
    private final Map<UUID, RigidBodyHandle> handles = new HashMap<>();
    private final PhysicsPipeline pipeline = new Pipeline();

    public SubLevelPhysicsSystem(ServerSubLevelContainer container) {
        this.container = container;
    }

    public PhysicsPipeline getPipeline() {
        return this.pipeline;
    }

    /** Lets the actors in each plot act, then moves each sub-level by its velocities. */
    public void tick(double timeStep) {
        List<BlockEntity> blockEntities = new ArrayList<>(this.container.getLevel().blockEntities());
        for (ServerSubLevel subLevel : new ArrayList<>(this.container.getAllSubLevels())) {
            RigidBodyHandle handle = this.handles.computeIfAbsent(subLevel.getUniqueId(),
                    id -> new RigidBodyHandle(subLevel));
            for (BlockEntity be : blockEntities) {
                BlockPos pos = be.getBlockPos();
                if (!be.isRemoved() && be instanceof BlockEntitySubLevelActor actor
                        && subLevel.getPlot().contains(pos.getX(), pos.getY(), pos.getZ())) {
                    actor.sable$physicsTick(subLevel, handle, timeStep);
                }
            }
            integrate(subLevel.logicalPose(), handle, timeStep);
        }
    }

    private static void integrate(Pose3d pose, RigidBodyHandle handle, double timeStep) {
        Vector3d linear = handle.getLinearVelocity(new Vector3d());
        pose.position().fma(timeStep, linear);

        Vector3d angular = handle.getAngularVelocity(new Vector3d());
        double speed = angular.length();
        if (speed > 0.0) {
            Quaterniond step = new Quaterniond().fromAxisAngleRad(
                    angular.x / speed, angular.y / speed, angular.z / speed, speed * timeStep);
            pose.orientation().premul(step).normalize();
        }
    }

    /** Poses are read straight from the sub-levels; sub-levels never sleep here. */
    private static final class Pipeline implements PhysicsPipeline {
        @Override
        public void readPose(ServerSubLevel subLevel, Pose3d dest) {
            dest.set(subLevel.logicalPose());
        }

        @Override
        public void wakeUp(ServerSubLevel subLevel) {
        }
    }
}
