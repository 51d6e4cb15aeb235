/*
 * Simulates and draws the cubes of VR control blocks on the client. The renderer calls poseFor
 * every frame. That call steps a per-cube State by whole ticks, using a damped spring back to its
 * layout slot plus a bounded spin, and returns a pose interpolated by partial tick. poseFor also
 * records the cube's world centre and its motion block's world centre. On each post tick the
 * handler reads the controller positions, drops stale entries and draws one particle beam to the
 * nearest tracked cube. A pose released from a hand and consumed in poseFor becomes the cube's new
 * start, and the spring then pulls it home. All state is static and is cleared when there is no
 * player or level.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;
import dev.simulated_team.simulated_vr.VrClientControlCubePose;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.neoforge.VrapiAvailability;
import dev.simulated_team.simulated_vr.neoforge.client.compat.VrapiPlugin;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.blf02.vrapi.api.IVRAPI;
import net.blf02.vrapi.api.data.IVRData;
import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;

/**
 * Client-only smoothing and control-beam visuals for cubes presented by VR control blocks.
 */
public final class VrClientControlCubeVisuals {

    /**
     * A beam candidate not refreshed by poseFor within this many ticks is skipped and then
     * removed.
     */
    private static final int TRACKED_TTL_TICKS = 8;
    /**
     * States last much longer than candidates; a state unseen for over 100 ticks is dropped and
     * rebuilt from its rest slot, or from a release pose, the next time it is used.
     */
    private static final int STATE_TTL_TICKS = 100;

    /**
     * Tuning notes:
     * - The return spring controls how hard an unbound cube is pulled back to its authored grid slot.
     * - Damping keeps the return from turning into a rubber band.
     * - Snap distance stops endless micro-motion after the spring has effectively arrived.
     */
    private static final double RETURN_SPRING = 0.22;
    private static final double RETURN_DAMPING = 0.72;
    /**
     * Compared as a square against squared distances, so the threshold is 0.002 blocks.
     */
    private static final double RETURN_SNAP_DISTANCE = 0.002;

    /**
     * Lazy futuristic idle motion. This is purely client-side and uses a deterministic seed from
     * the control block/link pair so cubes do not all jitter in lockstep.
     */
    private static final double TURBULENCE_ACCEL = 0.0045;
    /**
     * Angular velocity is in radians per tick, because its length is passed as the angle to
     * rotateAxis; speed is capped at 0.065.
     */
    private static final double ANGULAR_DAMPING = 0.94;
    private static final double MAX_ANGULAR_SPEED = 0.065;

    /**
     * Cyan-blue dust (RGB 0.18, 0.9, 1.0) at scale 0.75.
     */
    private static final DustParticleOptions BEAM_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.9F, 1.0F), 0.75F);

    /**
     * STATES holds the simulation per cube, and TRACKED_CUBES holds the latest world positions for
     * beam targeting. Both use the same key.
     */
    private static final Map<Key, State> STATES = new HashMap<>();
    private static final Map<Key, BeamCandidate> TRACKED_CUBES = new HashMap<>();
    /**
     * Indexed by controller number as passed to getController; a position is valid only while
     * HAND_AVAILABLE at that index is true.
     */
    private static final Vec3[] HAND_POSITIONS = new Vec3[] { Vec3.ZERO, Vec3.ZERO };
    private static final boolean[] HAND_AVAILABLE = new boolean[2];
    /**
     * Player tickCount from the last post tick; it drives the TTL ages and the beam wobble phase.
     */
    private static int clientTick;

    private VrClientControlCubeVisuals() {
    }

    public static void onClientTickPost(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            clear();
            return;
        }

        clientTick = mc.player.tickCount;
        updateHandPositions(mc);
        // Hands are read before choosing a beam, and stale candidates are removed before the
        // search.
        cleanupOldEntries();
        spawnNearestBeam(mc);
    }

    public static RenderPose poseFor(final VrControlBlockEntity be, @Nullable final UUID controlSublevelId,
                                     final VrControlBlockEntity.ActiveLink activeLink,
                                     final int index, final int count, final float partialTicks) {
        final Minecraft mc = Minecraft.getInstance();
        final int tick = currentTick(mc);
        // The immutable position copy keeps the map key from changing after insertion.
        final Key key = new Key(be.getBlockPos().immutable(), controlSublevelId, activeLink.linkId());

        final Vector3d restLocal = VrControlCubeLayout.localCenter(index, count, new Vector3d());
        final State state = STATES.computeIfAbsent(key, State::new);

        // A release is consumed before advancing, and it sets lastTick to the current tick.
        // Advance then takes zero steps, so the released pose shows unchanged this frame.
        state.consumeRelease(be.getBlockPos(), controlSublevelId, activeLink.linkId(), restLocal);
        state.advance(tick, restLocal);
        // Refreshes the TTL used by cleanupOldEntries.
        state.lastSeenTick = tick;

        final Vector3d localCenter = state.renderPosition(Mth.clamp(partialTicks, 0.0F, 1.0F), new Vector3d());
        final Quaterniond localOrientation = state.renderOrientation(Mth.clamp(partialTicks, 0.0F, 1.0F), new Quaterniond());
        final Vec3 cubeWorld = localToWorld(mc, controlSublevelId, be.getBlockPos(), localCenter);
        final Vec3 motionWorld = motionCenterWorld(mc, activeLink);
        if (motionWorld != null) {
            TRACKED_CUBES.put(key, new BeamCandidate(key, cubeWorld, motionWorld, tick));
        }
        return new RenderPose(localCenter, localOrientation);
    }

    @Nullable
    public static UUID findContainingSublevelId(final VrControlBlockEntity be) {
        if (be.getLevel() == null) {
            return null;
        }

        final SubLevel subLevel = Sable.HELPER.getContaining(be);
        if (subLevel != null) {
            return subLevel.getUniqueId();
        }

        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }

        for (final SubLevel candidate : SubLevelContainer.getContainer(mc.level).getAllSubLevels()) {
            if (candidate.getLevel() == be.getLevel() && candidate.getLevel().getBlockEntity(be.getBlockPos()) == be) {
                return candidate.getUniqueId();
            }
        }
        return null;
    }

    /**
     * Reports true when either hand's handle is bound to this control position and link id.
     */
    public static boolean isBound(final BlockPos controlPos, @Nullable final UUID controlSublevelId, final UUID linkId) {
        for (int hand = 0; hand < 2; hand++) {
            if (VrClientHandleState.isHandleBound(hand)
                    && controlPos.equals(VrClientHandleState.boundControlPos(hand))
                    && linkId.equals(VrClientHandleState.boundLinkId(hand))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Availability is reset every tick. A hand counts only when VRAPI is present, the player is in
     * VR, a render player and controller data exist, and that hand holds no handle.
     */
    private static void updateHandPositions(final Minecraft mc) {
        HAND_AVAILABLE[0] = false;
        HAND_AVAILABLE[1] = false;
        if (!VrapiAvailability.hasVrapi() || VrapiPlugin.API == null || mc.player == null) {
            return;
        }

        final IVRAPI api = VrapiPlugin.API;
        if (!api.playerInVR(mc.player)) {
            return;
        }

        final IVRPlayer player = api.getRenderVRPlayer();
        if (player == null) {
            return;
        }

        for (int hand = 0; hand < 2; hand++) {
            final IVRData data = player.getController(hand);
            if (data != null && !VrClientHandleState.isHandleBound(hand)) {
                HAND_POSITIONS[hand] = data.position();
                HAND_AVAILABLE[hand] = true;
            }
        }
    }

    private static void spawnNearestBeam(final Minecraft mc) {
        if (mc.level == null) {
            return;
        }

        final double beamDistance = VrClientControlBeamSettings.getBeamDistance();
        if (beamDistance <= 0.0 || (!HAND_AVAILABLE[0] && !HAND_AVAILABLE[1])) {
            return;
        }

        // The search starts at the squared limit, so only cubes within beamDistance qualify. For
        // example, a limit of 3 gives 9, so a cube 2.5 away (6.25) is accepted. With <=, a tie
        // goes to the later candidate.
        final double maxDistSq = beamDistance * beamDistance;
        BeamCandidate best = null;
        double bestDistSq = maxDistSq;

        for (final BeamCandidate candidate : TRACKED_CUBES.values()) {
            // Stale or hand-bound cubes get no beam.
            if (clientTick - candidate.lastSeenTick > TRACKED_TTL_TICKS || isBound(candidate.key)) {
                continue;
            }

            for (int hand = 0; hand < 2; hand++) {
                if (!HAND_AVAILABLE[hand]) {
                    continue;
                }
                final double distSq = candidate.cubeCenterWorld.distanceToSqr(HAND_POSITIONS[hand]);
                if (distSq <= bestDistSq) {
                    best = candidate;
                    bestDistSq = distSq;
                }
            }
        }

        // At most one beam is drawn per tick, between the winning cube and its motion block.
        if (best != null) {
            spawnBeamParticles(mc, best.cubeCenterWorld, best.motionCenterWorld);
        }
    }

    private static void spawnBeamParticles(final Minecraft mc, final Vec3 from, final Vec3 to) {
        if (mc.level == null) {
            return;
        }

        final Vec3 delta = to.subtract(from);
        final double length = delta.length();
        // Beams shorter than 0.05 blocks are not drawn.
        if (length < 0.05) {
            return;
        }

        // Places about seven points per block, clamped to 3..72. The loop is inclusive, so a
        // length of 2 gives ceil(14) = 14 and 15 points.
        final int count = Mth.clamp((int) Math.ceil(length * 7.0), 3, 72);
        // Advancing the phase each tick makes the wobble travel along the beam.
        final double phase = clientTick * 0.34;
        for (int i = 0; i <= count; i++) {
            final double t = i / (double) count;
            final Vec3 p = from.add(delta.scale(t));
            // Small sinusoidal offsets of 0.018 blocks; x and z move opposite to each other, and y
            // uses a separate cosine.
            final double swirl = Math.sin(t * 18.0 + phase) * 0.018;
            final double counter = Math.cos(t * 14.0 + phase * 0.7) * 0.018;
            mc.level.addParticle(BEAM_DUST, p.x + swirl, p.y + counter, p.z - swirl, 0.0, 0.0, 0.0);

            // Every seventh point also emits an end-rod particle drifting at 0.01 per tick from
            // the cube toward the motion block.
            if (i % 7 == 0) {
                mc.level.addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                        delta.x / length * 0.01, delta.y / length * 0.01, delta.z / length * 0.01);
            }
        }
    }

    private static boolean isBound(final Key key) {
        return isBound(key.controlPos, key.controlSublevelId(), key.linkId);
    }

    /**
     * The local offset is added to the control block's corner. If the control is in a known
     * sub-level, its logical pose maps the result to world space; otherwise the plain sum is
     * returned.
     */
    private static Vec3 localToWorld(final Minecraft mc, @Nullable final UUID controlSublevelId,
                                     final BlockPos controlPos, final Vector3dc localCenter) {
        final Vec3 localWorld = new Vec3(
                controlPos.getX() + localCenter.x(),
                controlPos.getY() + localCenter.y(),
                controlPos.getZ() + localCenter.z());
        if (controlSublevelId == null || mc.level == null) {
            return localWorld;
        }

        final SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
        return subLevel == null ? localWorld : subLevel.logicalPose().transformPosition(localWorld);
    }

    /**
     * The reverse of localToWorld. It undoes the sub-level pose when one is found and then
     * subtracts the block corner, writing the result into out.
     */
    private static Vector3d worldToLocal(final Minecraft mc, @Nullable final UUID controlSublevelId,
                                         final BlockPos controlPos, final Vec3 world, final Vector3d out) {
        out.set(world.x, world.y, world.z);
        if (controlSublevelId != null && mc.level != null) {
            final SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
            if (subLevel != null) {
                subLevel.logicalPose().transformPositionInverse(out);
            }
        }
        out.sub(controlPos.getX(), controlPos.getY(), controlPos.getZ());
        return out;
    }

    @Nullable
    private static Quaterniond worldToLocalOrientation(final Minecraft mc, @Nullable final UUID controlSublevelId,
                                                       final Quaterniondc worldOrientation, final Quaterniond out) {
        // Without a resolvable sub-level, the world orientation is used as the local orientation.
        out.set(worldOrientation).normalize();
        if (controlSublevelId == null || mc.level == null) {
            return out;
        }

        final SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
        if (subLevel == null) {
            return out;
        }

        // local = inverse(sub-level orientation) × world orientation.
        out.set(subLevel.logicalPose().orientation()).invert().mul(worldOrientation).normalize();
        return out;
    }

    @Nullable
    private static Vec3 motionCenterWorld(final Minecraft mc, final VrControlBlockEntity.ActiveLink activeLink) {
        final BlockPos pos = activeLink.motionBlockPos();
        // Uses the motion block's centre, moved to world space through its own sub-level when that
        // resolves.
        final Vec3 localCenter = Vec3.atCenterOf(pos);
        final UUID sublevelId = activeLink.motionSublevelId();
        if (sublevelId == null || mc.level == null) {
            return localCenter;
        }

        final SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(sublevelId);
        return subLevel == null ? localCenter : subLevel.logicalPose().transformPosition(localCenter);
    }

    /**
     * Removes entries whose age in ticks is greater than their TTL.
     */
    private static void cleanupOldEntries() {
        final Iterator<Map.Entry<Key, BeamCandidate>> tracked = TRACKED_CUBES.entrySet().iterator();
        while (tracked.hasNext()) {
            if (clientTick - tracked.next().getValue().lastSeenTick > TRACKED_TTL_TICKS) {
                tracked.remove();
            }
        }

        final Iterator<Map.Entry<Key, State>> states = STATES.entrySet().iterator();
        while (states.hasNext()) {
            if (clientTick - states.next().getValue().lastSeenTick > STATE_TTL_TICKS) {
                states.remove();
            }
        }
    }

    private static void clear() {
        STATES.clear();
        TRACKED_CUBES.clear();
        HAND_AVAILABLE[0] = false;
        HAND_AVAILABLE[1] = false;
    }

    /**
     * Falls back to the last stored tick when there is no player.
     */
    private static int currentTick(final Minecraft mc) {
        return mc.player == null ? clientTick : mc.player.tickCount;
    }

    /**
     * Record equality on all three parts makes this usable as a map key; a null sub-level id is
     * its own distinct case.
     */
    private record Key(BlockPos controlPos, @Nullable UUID controlSublevelId, UUID linkId) {
    }

    /**
     * A snapshot taken in poseFor, carrying the tick it was taken on for the age checks.
     */
    private record BeamCandidate(Key key, Vec3 cubeCenterWorld, Vec3 motionCenterWorld, int lastSeenTick) {
    }

    /**
     * Keeps both the previous and the current pose, so that rendering can interpolate inside a
     * tick.
     */
    private static final class State {

        private final Key key;
        private final double phase;
        private final Vector3d position = new Vector3d();
        private final Vector3d previousPosition = new Vector3d();
        private final Vector3d velocity = new Vector3d();
        private final Quaterniond orientation = new Quaterniond();
        private final Quaterniond previousOrientation = new Quaterniond();
        private final Vector3d angularVelocity = new Vector3d();
        /**
         * MIN_VALUE marks a state that has not been placed yet.
         */
        private int lastTick = Integer.MIN_VALUE;
        private int lastSeenTick;

        private State(final Key key) {
            this.key = key;
            this.phase = seedPhase(key);
            this.angularVelocity.set(
                    Math.sin(this.phase) * 0.018,
                    Math.cos(this.phase * 0.7) * 0.015,
                    Math.sin(this.phase * 1.3) * 0.012);
        }

        private void consumeRelease(final BlockPos controlPos, @Nullable final UUID controlSublevelId,
                                    final UUID linkId, final Vector3dc fallbackRestLocal) {
            final VrClientControlCubePose.ReleasedPose release = VrClientControlCubePose.consumeReleasedPose(
                    controlPos, controlSublevelId, linkId);
            if (release == null) {
                // With no release, an unplaced state starts at its rest slot.
                if (this.lastTick == Integer.MIN_VALUE) {
                    this.position.set(fallbackRestLocal);
                    this.previousPosition.set(fallbackRestLocal);
                }
                return;
            }

            final Minecraft mc = Minecraft.getInstance();
            VrClientControlCubeVisuals.worldToLocal(mc, controlSublevelId, controlPos, release.center(), this.position);
            this.previousPosition.set(this.position);
            VrClientControlCubeVisuals.worldToLocalOrientation(mc, controlSublevelId, release.orientation(), this.orientation);
            this.previousOrientation.set(this.orientation);
            // Linear velocity is zeroed while angular velocity is kept, so the spin continues
            // after a release.
            this.velocity.set(0.0, 0.0, 0.0);
            this.lastTick = VrClientControlCubeVisuals.currentTick(mc);
        }

        private void advance(final int tick, final Vector3dc restLocal) {
            if (this.lastTick == Integer.MIN_VALUE) {
                this.position.set(restLocal);
                this.previousPosition.set(restLocal);
                this.previousOrientation.set(this.orientation);
                this.lastTick = tick;
                return;
            }

            // Steps are capped at 6, so a long gap only runs six updates. The steps end at tick:
            // with lastTick 97 and tick 100, step runs for 98, 99 and 100. A backwards tick gives
            // zero steps.
            final int steps = Math.min(6, Math.max(0, tick - this.lastTick));
            for (int i = 0; i < steps; i++) {
                this.step(tick - steps + i + 1, restLocal);
            }
            this.lastTick = tick;
        }

        private void step(final int tick, final Vector3dc restLocal) {
            // Saving first makes the render interpolation span exactly this step.
            this.previousPosition.set(this.position);
            this.previousOrientation.set(this.orientation);

            final Vector3d toRest = new Vector3d(restLocal).sub(this.position);
            // The spring runs while the cube is off the slot by more than 0.002 or moving faster
            // than 0.001 per tick.
            if (toRest.lengthSquared() > RETURN_SNAP_DISTANCE * RETURN_SNAP_DISTANCE || this.velocity.lengthSquared() > 1.0e-6) {
                // Example: 1.0 away and at rest, velocity becomes 0.22 × 0.72 = 0.1584, and the
                // cube moves that far toward the slot.
                this.velocity.fma(RETURN_SPRING, toRest);
                this.velocity.mul(RETURN_DAMPING);
                this.position.add(this.velocity);

                // Snaps onto the slot once both the distance and the speed have fallen below their
                // limits after the move.
                if (new Vector3d(restLocal).sub(this.position).lengthSquared() < RETURN_SNAP_DISTANCE * RETURN_SNAP_DISTANCE
                        && this.velocity.lengthSquared() < 1.0e-6) {
                    this.position.set(restLocal);
                    this.velocity.set(0.0, 0.0, 0.0);
                }
            } else {
                this.position.set(restLocal);
                this.velocity.set(0.0, 0.0, 0.0);
            }

            // Turbulence depends only on tick and phase, so the same tick always pushes the same
            // way.
            final double t = tick * 0.19 + this.phase;
            this.angularVelocity.add(
                    Math.sin(t * 0.73) * TURBULENCE_ACCEL,
                    Math.cos(t * 0.61 + 1.7) * TURBULENCE_ACCEL,
                    Math.sin(t * 0.47 + 3.1) * TURBULENCE_ACCEL);
            this.angularVelocity.mul(ANGULAR_DAMPING);
            final double speed = this.angularVelocity.length();
            // Rescales to the cap; for example, a speed of 0.13 is multiplied by 0.5.
            if (speed > MAX_ANGULAR_SPEED) {
                this.angularVelocity.mul(MAX_ANGULAR_SPEED / speed);
            }

            // Rotates by the vector's length around its unit direction; near-zero vectors are
            // skipped to avoid dividing by zero.
            final double angle = this.angularVelocity.length();
            if (angle > 1.0e-8) {
                this.orientation.rotateAxis(angle,
                        this.angularVelocity.x / angle,
                        this.angularVelocity.y / angle,
                        this.angularVelocity.z / angle).normalize();
            }
        }

        private Vector3d renderPosition(final float partialTicks, final Vector3d out) {
            // Linear blend from the previous step's position to the current one.
            return this.previousPosition.lerp(this.position, partialTicks, out);
        }

        private Quaterniond renderOrientation(final float partialTicks, final Quaterniond out) {
            // Spherical blend, normalised to stay a unit quaternion.
            return this.previousOrientation.slerp(this.orientation, partialTicks, out).normalize();
        }

        /**
         * XORs the position and id bits into one seed, then keeps its low 16 bits. This gives a
         * phase from 0 to 65.535.
         */
        private static double seedPhase(final Key key) {
            long seed = key.controlPos().asLong();
            seed ^= key.linkId().getMostSignificantBits();
            seed ^= Long.rotateLeft(key.linkId().getLeastSignificantBits(), 17);
            if (key.controlSublevelId() != null) {
                seed ^= key.controlSublevelId().getMostSignificantBits();
                seed ^= Long.rotateLeft(key.controlSublevelId().getLeastSignificantBits(), 29);
            }
            return (seed & 0xFFFFL) * 0.001;
        }
    }

    /**
     * Cube centre and orientation relative to the control block's corner, in the block's local
     * frame.
     */
    public record RenderPose(Vector3d localCenter, Quaterniond localOrientation) {
    }
}
