/*
 * Drives the physics body (sub-level) that contains this block from VR input, on the server only.
 * Linear and angular impulses queued between ticks are scaled, clamped and summed, then flushed in
 * sable$physicsTick together with two PD controllers: a linear one pulling the body toward a
 * control-cube target position, and an axis-angle one turning it toward either the control-cube
 * orientation or the live hand orientation times a stored offset. All of these write into one
 * shared ForceTotal that is applied to the rigid body handle once per tick. A link record saved in
 * NBT is registered with VrControlSessions on initialize and retried every tick until the control
 * block entity accepts it. A bind call (onHandleBind or onControlCubeBind) must precede
 * updateControlCubeTarget, and clearHandleBind ends both modes.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_motion;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;
import com.simibubi.create.foundation.gui.AllIcons;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.VrHandleHandOrientationState;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.VrTuning;
import dev.simulated_team.simulated_vr.network.packets.VrHandleBindDebugS2C;
import dev.simulated_team.simulated_vr.util.VrMotionControlMath;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;
import dev.simulated_team.simulated_vr.util.VrQuatFromNetwork;

import java.util.List;
import java.util.UUID;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class VrMotionBlockEntity extends SmartBlockEntity
        implements BlockEntitySubLevelActor {

    private static final Component SCROLL_OPTION_TITLE =
            Component.translatable("simulated_vr.scroll_option.control_anchor_mode");

    /**
     * Magnitude cap for one queued linear impulse, applied after the per-axis clamp; both caps are
     * multiplied by the dimension's motion scale.
     */
    private static final double BASE_MAX_QUEUED_IMPULSE_PER_STEP = 500.0;
    /** Per axis before clamping magnitude (same as per-component). */
    private static final double BASE_MAX_SINGLE_COMPONENT = 200.0;

    /**
     * Angular counterparts of the linear caps, multiplied by the rotation factor derived from the
     * damp setting rather than by the motion scale.
     */
    private static final double BASE_MAX_QUEUED_ANGULAR_PER_STEP = 50.0;
    private static final double BASE_MAX_ANGULAR_COMPONENT = 18.0;

    /**
     * Sum of world-space linear impulses queued since the last physics tick; copied and zeroed
     * when flushed, so calls within one tick add up.
     */
    private final Vector3d queuedImpulse = new Vector3d();

    /**
     * Sum of world-space angular impulses queued since the last physics tick, flushed and zeroed
     * the same way as the linear queue.
     */
    private final Vector3d queuedAngular = new Vector3d();
    /** Scratch buffer reused each impulse flush. */
    private final ForceTotal forceTotal = new ForceTotal();

    /** Client packet intent: apply logical-frame axis-angle PD during {@link #sable$physicsTick}. */
    private UUID bindPlayerId;
    /**
     * Always 0 or 1, because every writer masks the incoming index with & 1.
     */
    private int bindHandIndex;
    /** Offset maintained across movement: {@code qBlockTarget = qHand * handToBlockOffset}. */
    private final Quaterniond handToBlockOffset = new Quaterniond();
    /**
     * Normalized hand (or rendered cube) orientation at bind; the control code here does not use
     * it, it is only handed out through copyBindHandSnapshot.
     */
    private final Quaterniond bindHandAtBind = new Quaterniond();
    /**
     * Normalized block orientation at bind, handed out through copyBindBlockSnapshot.
     */
    private final Quaterniond bindBlockAtBind = new Quaterniond();
    /** Control cube positions captured at bind, and the current target position. */
    private final Vector3d controlBindMotionPosition = new Vector3d();
    private final Vector3d controlBindAnchorPosition = new Vector3d();
    private final Vector3d controlTargetPosition = new Vector3d();
    /**
     * Orientation target used in control-cube mode in place of hand times offset; refreshed by
     * every accepted updateControlCubeTarget.
     */
    private final Quaterniond controlTargetLogicalOrientation = new Quaterniond();
    /**
     * Assigned in addBehaviours; while it is still null, isControlAnchorLocked reports locked.
     */
    private ScrollOptionBehaviour<ControlAnchorMode> controlAnchorMode;
    @Nullable
    private VrMotionLinkData motionLink;
    /**
     * Starts true so the first tick after placement or load attempts registration; only a
     * successful refreshLinkRegistration clears it.
     */
    private boolean linkRegistrationDirty = true;
    /**
     * Selects control-cube mode: position PD is active and the orientation target comes from the
     * cube instead of the hand.
     */
    private boolean controlCubeTargetActive;
    /**
     * Set by both bind methods; both PD controllers and the debug packet are disabled while it is
     * false.
     */
    private boolean handleBindActive;

    /** Whether the control anchor is treated as locked when computing the held control cube target. */
    public enum ControlAnchorMode implements INamedIconOptions {
        UNLOCKED(AllIcons.I_CONFIG_UNLOCKED, "control_anchor_unlocked"),
        LOCKED(AllIcons.I_CONFIG_LOCKED, "control_anchor_locked");

        private final AllIcons icon;
        private final String translationKey;

        ControlAnchorMode(final AllIcons icon, final String name) {
            this.icon = icon;
            // For example LOCKED gets the key "simulated_vr.generic.control_anchor_locked".
            this.translationKey = "simulated_vr.generic." + name;
        }

        @Override
        public AllIcons getIcon() {
            return this.icon;
        }

        @Override
        public String getTranslationKey() {
            return this.translationKey;
        }
    }

    private static class ControlAnchorModeValueBox extends CenteredSideValueBoxTransform {
        public ControlAnchorModeValueBox() {
            // The predicate accepts every state and side, so the value box can be used from any
            // face.
            super((state, direction) -> true);
        }

        @Override
        protected Vec3 getSouthLocation() {
            // Centered on the face and a quarter voxel inside the block edge.
            return VecHelper.voxelSpace(8.0, 8.0, 15.75);
        }

        @Override
        public float getScale() {
            return 0.35f;
        }
    }

    public VrMotionBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        this.controlAnchorMode = new ScrollOptionBehaviour<>(
                ControlAnchorMode.class,
                SCROLL_OPTION_TITLE,
                this,
                new ControlAnchorModeValueBox()
        );
        // New block entities start in LOCKED mode.
        this.controlAnchorMode.value = ControlAnchorMode.LOCKED.ordinal();
        behaviours.add(this.controlAnchorMode);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registers the saved link as soon as the block entity is set up in a level.
        this.refreshLinkRegistration();
    }

    @Override
    public void tick() {
        super.tick();
        // Retries each tick because registration can fail while the control block entity is
        // unavailable or refuses activation.
        if (this.linkRegistrationDirty) {
            this.refreshLinkRegistration();
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Nothing link-related is written when no link is set.
        if (this.motionLink != null) {
            this.motionLink.write(tag);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.motionLink = VrMotionLinkData.read(tag);
        // A loaded or synced link may differ from the registered one, so registration is redone on
        // the next tick.
        this.linkRegistrationDirty = true;
    }

    public void setMotionLink(@Nullable VrMotionLinkData link) {
        this.motionLink = link;
        this.linkRegistrationDirty = true;
        // Saves and syncs the new link to clients; registration itself happens on the next tick
        // via the dirty flag.
        this.notifyUpdate();
    }

    @Nullable
    public VrMotionLinkData getMotionLink() {
        return this.motionLink;
    }

    public void refreshLinkRegistration() {
        // Registration is server-only and requires the control block to be in this block's
        // dimension; these early returns leave the dirty flag set.
        if (this.motionLink == null || !(this.level instanceof ServerLevel server)) {
            return;
        }
        if (!server.dimension().equals(this.motionLink.controlDimension())) {
            return;
        }

        var controlKey = new VrControlSessions.Key(
                server.dimension(),
                this.motionLink.controlSublevelId(),
                this.motionLink.controlPos(),
                this.motionLink.linkId()
        );
        var cbe = VrControlSessions.getControlBlockEntity(server, controlKey);
        if (cbe == null) {
            return;
        }

        // A block outside any server sub-level registers with a null motion sub-level id.
        var containing = Sable.HELPER.getContaining(server, this.worldPosition);
        UUID motionSublevelId = null;
        if (containing instanceof ServerSubLevel ssub) {
            motionSublevelId = ssub.getUniqueId();
        }

        // If the control block entity refuses activation, no session is created and the next tick
        // tries again.
        if (!cbe.activateLink(this.motionLink.linkId(), motionSublevelId, this.worldPosition)) {
            return;
        }

        VrControlSessions.createOrUpdate(
                server,
                this.motionLink.controlSublevelId(),
                this.motionLink.controlPos(),
                this.motionLink.linkId(),
                motionSublevelId,
                this.worldPosition
        );
        // Reached only after both activation and session creation, so later ticks stop retrying.
        this.linkRegistrationDirty = false;
    }

    /**
     * Uses the same dimension guards as registration; does not touch the dirty flag or the stored
     * link.
     */
    public void unregisterMotionLink() {
        if (this.motionLink == null || !(this.level instanceof ServerLevel server)) {
            return;
        }
        if (!server.dimension().equals(this.motionLink.controlDimension())) {
            return;
        }
        var controlKey = new VrControlSessions.Key(
                server.dimension(), this.motionLink.controlSublevelId(), this.motionLink.controlPos(), this.motionLink.linkId());
        var cbe = VrControlSessions.getControlBlockEntity(server, controlKey);
        if (cbe != null) {
            cbe.deactivateLink(this.motionLink.linkId(), this.worldPosition);
        }
        // The session is removed even when the control block entity can no longer be found.
        VrControlSessions.remove(server, controlKey);
    }

    /**
     * Binds a hand: {@code qHandWorld} is the hand orientation, {@code qBlockLogical} the block's logical orientation
     * at bind. The stored fixed offset keeps the link rigid through movement.
     */
    public void onHandleBind(ServerPlayer player, int handIndex,
            Quaterniond qHandWorld, Quaterniond qBlockLogical) {
        this.bindPlayerId = player.getUUID();
        // Masking maps any index to 0 or 1, for example 3 becomes 1 and -2 becomes 0.
        this.bindHandIndex = handIndex & 1;
        this.bindHandAtBind.set(qHandWorld);
        this.bindHandAtBind.normalize();
        this.bindBlockAtBind.set(qBlockLogical);
        this.bindBlockAtBind.normalize();
        // The offset is inverse(qHand) * qBlock, so at bind time qHand * offset equals the block
        // orientation; later, the physics tick multiplies the live hand orientation by it to get
        // the target. Example: hand turned 90° about Y with the block at identity gives an offset
        // of -90° about Y.
        this.handToBlockOffset.set(qHandWorld);
        this.handToBlockOffset.invert();
        this.handToBlockOffset.mul(qBlockLogical);
        this.handToBlockOffset.normalize();
        this.handleBindActive = true;
    }

    public void onControlCubeBind(ServerPlayer player, int handIndex,
            Quaterniondc qRenderedCube,
            Quaterniondc qMotionLogicalTarget,
            Vector3dc motionBindPosition,
            Vector3dc controlAnchorPosition) {
        this.bindPlayerId = player.getUUID();
        this.bindHandIndex = handIndex & 1;
        this.bindHandAtBind.set(qRenderedCube).normalize();
        this.bindBlockAtBind.set(qMotionLogicalTarget).normalize();
        // Identity offset, because control-cube mode targets controlTargetLogicalOrientation
        // directly and never multiplies by the offset.
        this.handToBlockOffset.identity();
        this.controlBindMotionPosition.set(motionBindPosition);
        this.controlBindAnchorPosition.set(controlAnchorPosition);
        // The target starts at the bind position, so the linear PD does not pull the body until
        // the first update moves the target.
        this.controlTargetPosition.set(motionBindPosition);
        this.controlTargetLogicalOrientation.set(qMotionLogicalTarget).normalize();
        this.controlCubeTargetActive = true;
        this.handleBindActive = true;
        // Wakes the sleeping body so the next physics tick runs and the new targets take effect.
        this.wakeSublevelIfServer();
    }

    public void updateControlCubeTarget(UUID playerId, int handIndex, Vector3dc controlDisplacement,
            Vector3dc controlAnchorPosition, double positionScale, Quaterniondc qMotionLogicalTarget) {
        // Updates are ignored unless a control-cube bind is active and they come from the bound
        // player's bound hand, with the index masked the same way as at bind.
        if (!this.handleBindActive || !this.controlCubeTargetActive || this.bindPlayerId == null
                || !this.bindPlayerId.equals(playerId) || this.bindHandIndex != (handIndex & 1)) {
            return;
        }
        // Writes the new target position into controlTargetPosition from the bind-time positions,
        // the current anchor, the displacement and the scale, using the anchor-locked setting from
        // the scroll option.
        VrMotionControlMath.heldCubeTargetPosition(this.controlBindMotionPosition,
                this.controlBindAnchorPosition,
                controlAnchorPosition,
                controlDisplacement,
                positionScale,
                this.isControlAnchorLocked(),
                this.controlTargetPosition);
        this.controlTargetLogicalOrientation.set(qMotionLogicalTarget).normalize();
        this.wakeSublevelIfServer();
    }

    /**
     * bindHandIndex is left as it was; with bindPlayerId null and both flags false, no controller
     * or update path reads it.
     */
    public void clearHandleBind() {
        this.handleBindActive = false;
        this.controlCubeTargetActive = false;
        this.bindPlayerId = null;
        this.handToBlockOffset.identity();
        this.bindHandAtBind.identity();
        this.bindBlockAtBind.identity();
        this.controlBindMotionPosition.set(0.0, 0.0, 0.0);
        this.controlBindAnchorPosition.set(0.0, 0.0, 0.0);
        this.controlTargetPosition.set(0.0, 0.0, 0.0);
        this.controlTargetLogicalOrientation.identity();
    }

    public boolean isControlAnchorLocked() {
        return this.controlAnchorMode == null || this.controlAnchorMode.getValue() == ControlAnchorMode.LOCKED.ordinal();
    }

    public boolean isHandleBindActive() {
        return this.handleBindActive;
    }

    @Nullable
    public UUID getHandleBindPlayerId() {
        return this.bindPlayerId;
    }

    public int getHandleBindHandIndex() {
        return this.bindHandIndex;
    }

    public void copyHandToBlockOffset(Quaterniond dest) {
        dest.set(this.handToBlockOffset);
    }

    public void copyBindHandSnapshot(Quaterniond dest) {
        dest.set(this.bindHandAtBind);
    }

    public void copyBindBlockSnapshot(Quaterniond dest) {
        dest.set(this.bindBlockAtBind);
    }

    public boolean hasBindSnapshotsForDebug() {
        // Both conditions are needed because the debug packet is addressed to bindPlayerId.
        return this.handleBindActive && this.bindPlayerId != null;
    }

    /**
     * Queues a world-space impulse, scaled and clamped; applied on the next physics tick.
     */
    public void queueVrImpulseWorld(double wx, double wy, double wz, ResourceKey<Level> mainDimension) {
        // The motion scale f multiplies both the input and the caps; with f = 1, an input of (300,
        // 0, -50) is clamped per axis to (200, 0, -50).
        double f = VrMotionDemo.getMotionScale(mainDimension);
        double maxC = BASE_MAX_SINGLE_COMPONENT * f;
        double maxQ = BASE_MAX_QUEUED_IMPULSE_PER_STEP * f;
        double x = wx * f;
        double y = wy * f;
        double z = wz * f;
        x = Math.clamp(x, -maxC, maxC);
        y = Math.clamp(y, -maxC, maxC);
        z = Math.clamp(z, -maxC, maxC);
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len > maxQ) {
            double s = maxQ / len;
            x *= s;
            y *= s;
            z *= s;
        }
        // Adds to whatever is already queued this tick; the running sum is not clamped again.
        this.queuedImpulse.add(x, y, z);
        this.wakeSublevelIfServer();
    }

    /** Queues a world-space angular impulse, scaled and clamped; applied on the next physics tick (like linear). */
    public void queueVrAngularImpulseWorld(double ax, double ay, double az, ResourceKey<Level> mainDimension) {
        int damp = VrMotionDemo.getRotationScale(mainDimension);
        // Higher damp values scale the angular impulse down, to a minimum of 1%.
        double s = Math.max(0.01, (VrTuning.MAX_ROTATION_DAMP - damp) / (double) VrTuning.MAX_ROTATION_DAMP);
        // Example: a damp of half the maximum gives s = 0.5, so the per-axis cap is 9 and the
        // magnitude cap is 25.
        double maxC = BASE_MAX_ANGULAR_COMPONENT * s;
        double maxQ = BASE_MAX_QUEUED_ANGULAR_PER_STEP * s;
        double x = ax * s;
        double y = ay * s;
        double z = az * s;
        x = Math.clamp(x, -maxC, maxC);
        y = Math.clamp(y, -maxC, maxC);
        z = Math.clamp(z, -maxC, maxC);
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len > maxQ) {
            double qScale = maxQ / len;
            x *= qScale;
            y *= qScale;
            z *= qScale;
        }
        this.queuedAngular.add(x, y, z);
        this.wakeSublevelIfServer();
    }

    /**
     * Does nothing on the client or when the block is not inside a server sub-level; otherwise
     * wakes the body through the physics pipeline.
     */
    private void wakeSublevelIfServer() {
        if (this.level instanceof ServerLevel server) {
            var sub = Sable.HELPER.getContaining(server, this.worldPosition);
            if (sub instanceof ServerSubLevel ssub) {
                PhysicsPipeline pipeline = SubLevelContainer.getContainer(server).physicsSystem().getPipeline();
                pipeline.wakeUp(ssub);
            }
        }
    }

    @Override
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        // Physics forces are applied only on the server.
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean haveLinear = this.queuedImpulse.lengthSquared() > 0.0;
        boolean haveQueueAngular = this.queuedAngular.lengthSquared() > 0.0;
        // Both PD methods run every tick and add their impulses straight into forceTotal; the
        // booleans they return only decide whether the accumulated total is written to the handle.
        boolean haveControlLinear = this.applyControlCubeLinearPd(subLevel, handle, serverLevel, timeStep);
        boolean haveHandleP = this.applyHandleBindAxisAnglePd(subLevel, handle, serverLevel, timeStep);

        if (haveLinear || haveQueueAngular || haveControlLinear || haveHandleP) {
            Vector3dc center = JOMLConversion.atCenterOf(this.worldPosition);

            if (haveLinear) {
                // The queue is copied and zeroed before it is applied, so impulses queued
                // afterwards start a fresh sum.
                Vector3d impulse = new Vector3d(this.queuedImpulse);
                this.queuedImpulse.set(0, 0, 0);

                // The world vector is rotated into body-local space with the inverse logical pose
                // and multiplied by the time step, so the queued value acts as a rate; for example
                // 60 with a 0.05 s step becomes 3.
                Vector3d localImpulse = subLevel.logicalPose().transformNormalInverse(impulse, new Vector3d());
                localImpulse.mul(timeStep);

                // Applied at the block's center rather than the body's, so a block that is
                // off-center also produces torque.
                this.forceTotal.applyImpulseAtPoint(subLevel, center, localImpulse);
            }

            if (haveQueueAngular) {
                Vector3d angular = new Vector3d(this.queuedAngular);
                this.queuedAngular.set(0, 0, 0);
                Vector3d localAngular = subLevel.logicalPose().transformNormalInverse(angular, new Vector3d());
                localAngular.mul(timeStep);
                // Adds the angular impulse on its own, with zero linear part.
                this.forceTotal.applyLinearAndAngularImpulse(JOMLConversion.ZERO, localAngular);
            }

            // Rigid PD (haveHandleP) is combined into the same ForceTotal — one handle write.
            handle.applyForcesAndReset(this.forceTotal);
        }

        // Runs on every physics tick, whether or not any force was applied.
        UUID recipient = resolveDebugPacketRecipient(serverLevel, subLevel);
        if (recipient != null) {
            VrHandleBindDebugS2C.sendPostPhysics(serverLevel, subLevel, this, this.worldPosition, recipient);
        }
    }

    @Nullable
    private UUID resolveDebugPacketRecipient(ServerLevel sl, ServerSubLevel subLevel) {
        if (!this.handleBindActive || this.bindPlayerId == null) {
            return null;
        }
        var p = sl.getServer().getPlayerList().getPlayer(this.bindPlayerId);
        // The player must be online and in this same level.
        if (p == null || p.serverLevel() != sl) {
            return null;
        }
        Vector3d playerPos = new Vector3d(p.getX(), p.getY(), p.getZ());
        // The packet is sent only when the player is within 32 blocks of the body's logical
        // position.
        if (playerPos.distance(new Vector3d(subLevel.logicalPose().position())) > 32.0) {
            return null;
        }
        return this.bindPlayerId;
    }

    private static double safeMass(ServerSubLevel subLevel) {
        double mass = subLevel.getMassTracker().getMass();
        // NaN, infinite, zero or negative mass falls back to 1 so that the mass-based limits stay
        // finite.
        if (!Double.isFinite(mass) || mass <= 0.0) {
            return 1.0;
        }
        return mass;
    }

    private boolean applyControlCubeLinearPd(
            ServerSubLevel subLevel,
            RigidBodyHandle handle,
            ServerLevel level,
            double timeStep) {
        if (!this.handleBindActive || !this.controlCubeTargetActive || this.bindPlayerId == null) {
            return false;
        }

        double actualMass = safeMass(subLevel);
        double effectiveMass = VrMotionDemo.getControlEffectiveMass(level.dimension(), actualMass);
        double maxImpulse = VrMotionDemo.getControlMaxLinearImpulseForMass(level.dimension(), actualMass);
        // A non-positive effective mass or impulse limit switches the linear controller off for
        // this tick.
        if (effectiveMass <= 1e-8 || maxImpulse <= 1e-8) {
            return false;
        }

        Vector3d currentPosition = new Vector3d();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // The pipeline pose gives the current simulated position; if the container is not a server
        // container, the logical pose is used instead.
        if (container instanceof ServerSubLevelContainer ssc) {
            Pose3d pose = new Pose3d();
            ssc.physicsSystem().getPipeline().readPose(subLevel, pose);
            currentPosition.set(pose.position());
        } else {
            currentPosition.set(subLevel.logicalPose().position());
        }

        Vector3d vWorld = new Vector3d();
        handle.getLinearVelocity(vWorld);
        // Computes a damped spring impulse in world space that moves the body from its current
        // position and velocity toward controlTargetPosition, limited to maxImpulse.
        Vector3d worldImpulse = VrMotionControlMath.linearTargetImpulseWorld(
                currentPosition,
                this.controlTargetPosition,
                vWorld,
                VrTuning.DEFAULT_CONTROL_FORCE,
                VrTuning.CONTROL_LINEAR_DAMPING_RATIO,
                effectiveMass,
                timeStep,
                maxImpulse,
                new Vector3d()
        );

        // A negligible impulse is not applied and is not counted as a reason to flush.
        if (worldImpulse.lengthSquared() < 1e-20) {
            return false;
        }

        // Converted to body-local space like the queued impulses, but without a time-step factor,
        // since the PD math already receives timeStep.
        Vector3d localImpulse = subLevel.logicalPose().transformNormalInverse(worldImpulse, new Vector3d());
        this.forceTotal.applyLinearAndAngularImpulse(localImpulse, JOMLConversion.ZERO);
        return true;
    }

    /**
     * Orientation used for axis-angle PD: read from the physics pipeline pose, falling back to the logical pose
     * orientation.
     */
    private static void readSimulatedBodyOrientation(ServerLevel level, ServerSubLevel subLevel, Quaterniond dest) {
        // The pipeline pose is the live simulated orientation; the logical pose is used when the
        // container is not a server container.
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container instanceof ServerSubLevelContainer ssc) {
            Pose3d pose = new Pose3d();
            ssc.physicsSystem().getPipeline().readPose(subLevel, pose);
            dest.set(pose.orientation());
            dest.normalize();
        } else {
            dest.set(subLevel.logicalPose().orientation());
            dest.normalize();
        }
    }

    private boolean applyHandleBindAxisAnglePd(ServerSubLevel subLevel, RigidBodyHandle handle, ServerLevel level,
                                               double timeStep) {
        // Runs in both handle and control-cube modes.
        if (!this.handleBindActive || this.bindPlayerId == null) {
            return false;
        }

        // Intensity is clamped to [0, 1] and scales both gains linearly, so 0.5 gives half the
        // maximum P and D gains.
        double intensity = Mth.clamp(VrMotionDemo.getControlRotationIntensity(level.dimension()), 0.0, 1.0);
        if (intensity <= 1e-8) {
            return false;
        }

        double pGain = intensity * VrTuning.HANDLE_BIND_EXPERT_P_MAX;
        double dGain = intensity * VrTuning.HANDLE_BIND_EXPERT_D_MAX;

        Quaterniond qTarget;
        // Control-cube mode uses the cube's logical target; handle mode uses the latest networked
        // hand orientation times the bind offset.
        if (this.controlCubeTargetActive) {
            qTarget = new Quaterniond(this.controlTargetLogicalOrientation).normalize();
        } else {
            double[] handWxyz = VrHandleHandOrientationState.getLatestHandQuatWxyz(this.bindPlayerId);
            // Until a hand orientation has been received for this player, no torque is applied.
            if (handWxyz == null) {
                return false;
            }

            Quaterniond qHand = new Quaterniond();
            VrQuatFromNetwork.setNormalized(handWxyz[0], handWxyz[1], handWxyz[2], handWxyz[3], qHand);
            qTarget = new Quaterniond(qHand).mul(this.handToBlockOffset).normalize();
        }

        Quaterniond qBody = new Quaterniond();
        readSimulatedBodyOrientation(level, subLevel, qBody);

        // The error is a world-space axis scaled by the angle to turn; errors below the minimum
        // angle are ignored to avoid jitter near the target.
        Vector3d rotationError = VrMotionControlMath.rotationErrorAxisAngleWorld(qTarget, qBody, new Vector3d());
        double ang = rotationError.length();
        if (Math.abs(ang) < VrTuning.HANDLE_BIND_MIN_ANGLE_RAD) {
            return false;
        }

        // The angular acceleration is P times the error minus D times the current angular
        // velocity, which damps overshoot.
        Vector3d angularAccel = new Vector3d(rotationError).mul(pGain);
        Vector3d wWorld = new Vector3d();
        handle.getAngularVelocity(wWorld);
        angularAccel.fma(-dGain, wWorld);

        // The change in angular velocity over one step is rotated into the body frame and
        // multiplied by the inertia tensor, turning it into a local angular impulse.
        Vector3d deltaOmegaWorld = new Vector3d(angularAccel).mul(timeStep);
        Vector3d deltaOmegaLocal = qBody.transformInverse(deltaOmegaWorld, new Vector3d());
        Vector3d localImp = subLevel.getMassTracker().getInertiaTensor().transform(deltaOmegaLocal, new Vector3d());

        double maxAngularImpulse = VrMotionDemo.getControlMaxAngularImpulse(level.dimension());
        double impMax2 = maxAngularImpulse * maxAngularImpulse;
        // Rescales to the cap and keeps the direction, so an impulse of length 10 with a cap of 4
        // becomes length 4 along the same axis.
        if (localImp.lengthSquared() > impMax2) {
            localImp.normalize().mul(maxAngularImpulse);
        }

        // This also catches a zero cap, which makes the impulse zero after rescaling.
        if (localImp.lengthSquared() < 1e-20) {
            return false;
        }

        this.forceTotal.applyLinearAndAngularImpulse(JOMLConversion.ZERO, localImp);
        return true;
    }
}
