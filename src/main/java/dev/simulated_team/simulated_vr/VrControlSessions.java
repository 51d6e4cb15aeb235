/*
 * Keeps a process-wide registry of VR control sessions. Each session pairs one active link on a
 * control block, which sits either in the level or inside a sublevel, with the motion block that
 * link drives. Sessions are stored under their dimension, control sublevel, control position and
 * link id. They are registered through createOrUpdate, or rebuilt on demand from the control
 * block's current active link by getOrCreate, which checks live block entities through isBindable
 * before returning anything. findNearestBindable checks stored sessions first, then scans world
 * blocks around the hand and every server sublevel plot, creating sessions for the active links it
 * finds. Anchors come from the link's slot in the control cube; for controls inside a sublevel,
 * the sublevel's logical pose transforms them into world space.
 */
package dev.simulated_team.simulated_vr;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * One VR control session = one control block + one active link on it.
 */
public final class VrControlSessions {

    /**
     * Added to ceil(maxDistance) to get the world scan radius; with maxDistance 2.5 the scan
     * covers every block within 4 on each axis of the hand's block.
     */
    private static final int WORLD_CONTROL_SCAN_PADDING = 1;

    /**
     * Identifies one link slot on one control block. A null controlSublevelId means the control
     * block lives directly in the level. Equality comes from the record components, so the
     * position must not be mutated after the key is built.
     */
    public record Key(ResourceKey<Level> dimension, @Nullable UUID controlSublevelId, BlockPos controlPos, UUID linkId) {
    }

    /**
     * A Session extends its Key with the motion target; a null motionSublevelId means the motion
     * block is read directly from the level.
     */
    public record Session(
            ResourceKey<Level> dimension,
            @Nullable UUID controlSublevelId,
            BlockPos controlPos,
            UUID linkId,
            @Nullable UUID motionSublevelId,
            BlockPos motionBlockPos
    ) {
        /**
         * Rebuilds the key from the session's own fields, so a put under this key replaces any
         * earlier session for the same link slot.
         */
        public Key key() {
            return new Key(this.dimension, this.controlSublevelId, this.controlPos, this.linkId);
        }
    }

    /**
     * Entries stay until removed or cleared by dimension; block removal does not evict them, which
     * is why lookups revalidate through isBindable.
     */
    private static final Map<Key, Session> SESSIONS = new ConcurrentHashMap<>();

    private VrControlSessions() {}

    public static Session createOrUpdate(ServerLevel level, BlockPos controlPos, UUID motionSublevelId, @Nullable BlockPos motionBlockPos) {
        // Legacy form: no control sublevel, the legacy link id, and the motion position falls back
        // to the control position when null.
        return createOrUpdate(level, null, controlPos, VrMotionLinkData.LEGACY_LINK_ID, motionSublevelId, motionBlockPos == null ? controlPos : motionBlockPos);
    }

    public static Session createOrUpdate(ServerLevel level, @Nullable UUID controlSublevelId, BlockPos controlPos, UUID motionSublevelId, @Nullable BlockPos motionBlockPos) {
        // Same legacy defaults, but the control block may sit inside a sublevel.
        return createOrUpdate(level, controlSublevelId, controlPos, VrMotionLinkData.LEGACY_LINK_ID, motionSublevelId, motionBlockPos == null ? controlPos : motionBlockPos);
    }

    public static Session createOrUpdate(ServerLevel level, @Nullable UUID controlSublevelId, BlockPos controlPos, UUID linkId, @Nullable UUID motionSublevelId, BlockPos motionBlockPos) {
        // immutable() copies mutable positions so a caller reusing a BlockPos cannot later change
        // a stored key.
        Session session = new Session(level.dimension(), controlSublevelId, controlPos.immutable(), linkId, motionSublevelId, motionBlockPos.immutable());
        SESSIONS.put(session.key(), session);
        return session;
    }

    /**
     * Backwards-compatible getter for legacy callers that only know the physical control block position.
     * Multi-link servers need the Key overload below.
     */
    public static @Nullable Session get(ServerLevel level, BlockPos controlPos) {
        // Only matches sessions registered with no control sublevel and the legacy link id.
        return SESSIONS.get(key(level, null, controlPos));
    }

    public static @Nullable Session get(ServerLevel level, Key key) {
        // A key from another dimension yields null even if the map holds it.
        if (!level.dimension().equals(key.dimension())) return null;
        return SESSIONS.get(key);
    }

    public static @Nullable Session getOrCreate(ServerLevel level, Key key) {
        if (!level.dimension().equals(key.dimension())) return null;
        Session existing = SESSIONS.get(key);
        // A stored session is reused only while still bindable; otherwise it is rebuilt from the
        // control block, which picks up a changed motion target or returns null if the link is
        // gone.
        if (existing != null && isBindable(level, existing)) return existing;
        return createFromControlBlock(level, key);
    }

    public static Key key(ServerLevel level, @Nullable UUID controlSublevelId, BlockPos controlPos) {
        // Uses the legacy link id, matching what the legacy createOrUpdate overloads store.
        return key(level, controlSublevelId, controlPos, VrMotionLinkData.LEGACY_LINK_ID);
    }

    public static Key key(ServerLevel level, @Nullable UUID controlSublevelId, BlockPos controlPos, UUID linkId) {
        return new Key(level.dimension(), controlSublevelId, controlPos.immutable(), linkId);
    }

    public static void remove(ServerLevel level, Key key) {
        // Keys from another dimension are ignored rather than removed.
        if (level.dimension().equals(key.dimension())) {
            SESSIONS.remove(key);
        }
    }

    public static void clear(ResourceKey<Level> dimension) {
        // Removes every session of that dimension.
        SESSIONS.keySet().removeIf(k -> k.dimension().equals(dimension));
    }

    public static void clearAll() {
        SESSIONS.clear();
    }

    public static @Nullable VrControlBlockEntity getControlBlockEntity(ServerLevel level, BlockPos controlPos) {
        return level.getBlockEntity(controlPos) instanceof VrControlBlockEntity cbe ? cbe : null;
    }

    public static @Nullable VrControlBlockEntity getControlBlockEntity(ServerLevel level, Key key) {
        if (!level.dimension().equals(key.dimension())) return null;
        // Without a sublevel id the block entity is read from the level; otherwise from the
        // sublevel's own level at the plot-local position. A missing or non-server sublevel gives
        // null.
        if (key.controlSublevelId() == null) return getControlBlockEntity(level, key.controlPos());
        SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(key.controlSublevelId());
        if (!(sub instanceof ServerSubLevel ssub)) return null;
        return ssub.getLevel().getBlockEntity(key.controlPos()) instanceof VrControlBlockEntity cbe ? cbe : null;
    }

    public static @Nullable VrControlBlockEntity getControlBlockEntity(ServerLevel level, Session session) {
        return getControlBlockEntity(level, session.key());
    }

    public static @Nullable ServerSubLevel getControlSublevel(ServerLevel level, Session session) {
        UUID id = session.controlSublevelId();
        if (id == null) return null;
        SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(id);
        return sub instanceof ServerSubLevel ssub ? ssub : null;
    }

    public static @Nullable ServerSubLevel getMotionSublevel(ServerLevel level, Session session) {
        UUID id = session.motionSublevelId();
        if (id == null) return null;
        SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(id);
        return sub instanceof ServerSubLevel ssub ? ssub : null;
    }

    public static @Nullable VrMotionBlockEntity getMotionBlock(ServerLevel level, Session session) {
        UUID motionSublevelId = session.motionSublevelId();
        // Resolved the same way as the control block, using motionSublevelId and motionBlockPos.
        if (motionSublevelId == null) {
            return level.getBlockEntity(session.motionBlockPos()) instanceof VrMotionBlockEntity mbe ? mbe : null;
        }
        ServerSubLevel sub = getMotionSublevel(level, session);
        if (sub == null) return null;
        return sub.getLevel().getBlockEntity(session.motionBlockPos()) instanceof VrMotionBlockEntity mbe ? mbe : null;
    }

    public static boolean isControlBlockPresent(ServerLevel level, Session session) {
        return getControlBlockEntity(level, session) != null;
    }

    public static @Nullable Vec3 getControlAnchorWorld(ServerLevel level, Session session) {
        return getControlAnchorWorld(level, session.key());
    }

    public static @Nullable Vec3 getControlAnchorWorld(ServerLevel level, Key key) {
        if (!level.dimension().equals(key.dimension())) return null;
        VrControlBlockEntity cbe = getControlBlockEntity(level, key);
        if (cbe == null) return null;

        // The index is negative when the link is not active on this block; both values feed the
        // cube layout.
        int index = cbe.getActiveLinkIndex(key.linkId());
        int count = cbe.getActiveLinkCount();
        if (index < 0 || count <= 0) return null;

        // Example: control at (10, 64, -3) and local center (0.25, 0.5, 0.75) gives (10.25, 64.5,
        // -2.25) before any sublevel transform.
        Vector3d local = VrControlCubeLayout.localCenter(index, count, new Vector3d());
        Vec3 world = new Vec3(
                key.controlPos().getX() + local.x,
                key.controlPos().getY() + local.y,
                key.controlPos().getZ() + local.z
        );

        if (key.controlSublevelId() == null) return world;
        SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(key.controlSublevelId());
        if (!(sub instanceof ServerSubLevel ssub)) return null;
        // For a control inside a sublevel that position is in plot coordinates, so the logical
        // pose maps it into world space.
        return ssub.logicalPose().transformPosition(world);
    }

    /**
     * Finds the nearest bindable active control slot.
     * Includes static world control blocks and control blocks stored inside ship plots.
     */
    public static @Nullable Session findNearestBindable(ServerLevel level, Vec3 hand, double maxDistance) {
        Session best = null;
        // Squared distances avoid square roots. Starting at maxDistance squared excludes anything
        // farther than maxDistance. With <= a tie goes to the later candidate.
        double bestDistSq = maxDistance * maxDistance;

        // Fast existing-session path first. BlockEntity validation rejects stale unlinked cubes.
        for (Session session : SESSIONS.values()) {
            if (!level.dimension().equals(session.dimension())) continue;
            if (!isBindable(level, session)) continue;

            Vec3 anchor = getControlAnchorWorld(level, session);
            if (anchor == null) continue;
            double distSq = anchor.distanceToSqr(hand);
            if (distSq <= bestDistSq) {
                best = session;
                bestDistSq = distSq;
            }
        }

        // World-space scan, including before first session creation.
        int r = (int) Math.ceil(maxDistance) + WORLD_CONTROL_SCAN_PADDING;
        // BlockPos.containing floors the hand coordinates to the block holding the hand.
        BlockPos center = BlockPos.containing(hand);
        for (int x = center.getX() - r; x <= center.getX() + r; x++) {
            for (int y = center.getY() - r; y <= center.getY() + r; y++) {
                for (int z = center.getZ() - r; z <= center.getZ() + r; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockEntity(pos) instanceof VrControlBlockEntity cbe) {
                        // findNearestInControl returns the previous best when nothing here is
                        // closer. Recomputing bestDistSq from best's anchor makes later blocks
                        // beat that distance.
                        best = findNearestInControl(level, null, cbe.getBlockPos(), cbe, hand, bestDistSq, best);
                        if (best != null) {
                            Vec3 anchor = getControlAnchorWorld(level, best);
                            if (anchor != null) {
                                bestDistSq = anchor.distanceToSqr(hand);
                            }
                        }
                    }
                }
            }
        }

        // Embedded ship-plot scan.
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Every server sublevel's whole plot box is scanned whatever its distance from the hand,
        // since distance is only checked on transformed anchors; cost grows with total plot
        // volume.
        for (SubLevel sub : container.getAllSubLevels()) {
            if (!(sub instanceof ServerSubLevel ssub)) continue;
            BoundingBox3ic plotBb = ssub.getPlot().getBoundingBox();
            for (int x = plotBb.minX(); x <= plotBb.maxX(); x++) {
                for (int y = plotBb.minY(); y <= plotBb.maxY(); y++) {
                    for (int z = plotBb.minZ(); z <= plotBb.maxZ(); z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (ssub.getLevel().getBlockEntity(pos) instanceof VrControlBlockEntity cbe) {
                            // pos is plot-local; passing the sublevel id makes the key and the
                            // anchor transform use that sublevel.
                            best = findNearestInControl(level, ssub.getUniqueId(), pos, cbe, hand, bestDistSq, best);
                            if (best != null) {
                                Vec3 anchor = getControlAnchorWorld(level, best);
                                if (anchor != null) {
                                    bestDistSq = anchor.distanceToSqr(hand);
                                }
                            }
                        }
                    }
                }
            }
        }

        return best;
    }

    /**
     * Tests each active link on one control block. getOrCreate registers missing sessions, so
     * scanning also fills the registry.
     */
    private static @Nullable Session findNearestInControl(ServerLevel level, @Nullable UUID controlSublevelId, BlockPos controlPos, VrControlBlockEntity cbe, Vec3 hand, double currentBestDistSq, @Nullable Session currentBest) {
        Session best = currentBest;
        double bestDistSq = currentBestDistSq;
        for (VrControlBlockEntity.ActiveLink active : cbe.getActiveLinks()) {
            Key key = key(level, controlSublevelId, controlPos, active.linkId());
            Session session = getOrCreate(level, key);
            if (session == null || !isBindable(level, session)) continue;
            Vec3 anchor = getControlAnchorWorld(level, session);
            if (anchor == null) continue;
            double distSq = anchor.distanceToSqr(hand);
            if (distSq <= bestDistSq) {
                best = session;
                bestDistSq = distSq;
            }
        }
        return best;
    }

    private static @Nullable Session createFromControlBlock(ServerLevel level, Key key) {
        VrControlBlockEntity cbe = getControlBlockEntity(level, key);
        if (cbe == null) return null;
        VrControlBlockEntity.ActiveLink active = cbe.getActiveLink(key.linkId());
        if (active == null) return null;
        // The session is stored before the bindable check, so it stays registered even when null
        // is returned because the motion block is absent.
        Session session = createOrUpdate(level, key.controlSublevelId(), key.controlPos(), key.linkId(), active.motionSublevelId(), active.motionBlockPos());
        return isBindable(level, session) ? session : null;
    }

    /**
     * Bindable requires the control block, its active link for this link id, and the motion block
     * to all exist now.
     */
    public static boolean isBindable(ServerLevel level, Session session) {
        VrControlBlockEntity cbe = getControlBlockEntity(level, session);
        return cbe != null && cbe.getActiveLink(session.linkId()) != null && getMotionBlock(level, session) != null;
    }
}
