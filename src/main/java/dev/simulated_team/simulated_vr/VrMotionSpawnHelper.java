/*
 * Spawns a demo VR motion contraption and resolves the blocks and sublevels tied to it.
 * spawnDemoAssembled places a motion block, assembles it into a sublevel, and places a control
 * block beside it. It then records the sublevel id and control position in VrMotionDemo and
 * VrControlSessions. The getters read those records back: the demo lookups use the per-dimension
 * demo id, and the control-position or key lookups use a control session. Assembly failures roll
 * back the placed blocks, clear the demo state and come back as a message rather than an
 * exception.
 */
package dev.simulated_team.simulated_vr;

import com.simibubi.create.content.contraptions.AssemblyException;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.util.SimAssemblyHelper;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.network.packets.VrControlBoundStatePacket;
import dev.simulated_team.simulated_vr.network.packets.VrDemoControlInfoPacket;
import dev.simulated_team.simulated_vr.util.VrMotionBlockFinder;

import foundry.veil.api.network.VeilPacketManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class VrMotionSpawnHelper {

    private VrMotionSpawnHelper() {
    }

    /**
     * Scans the six neighbours in Direction.values() order (down, up, north, south, west, east)
     * and returns the first replaceable one, so the spot below is preferred, then the one above.
     * Returns null only when all six are occupied.
     */
    @Nullable
    private static BlockPos findAdjacentReplaceable(final ServerLevel level, final BlockPos center) {
        for (final Direction d : Direction.values()) {
            final BlockPos p = center.relative(d);
            if (level.getBlockState(p).canBeReplaced()) {
                return p;
            }
        }
        return null;
    }

    /**
     * Same as the three-argument overload, with no player to notify.
     */
    @Nullable
    public static String spawnDemoAssembled(final ServerLevel level, final BlockPos pos) {
        return spawnDemoAssembled(level, pos, null);
    }

    /**
     * @param notifyPlayer if non-null, is unbound and, on success, sent the new control sublevel id and position.
     * @return null on success, else error message
     */
    @Nullable
    public static String spawnDemoAssembled(
            final ServerLevel level,
            final BlockPos pos,
            @Nullable final ServerPlayer notifyPlayer
    ) {
        // Both checks run before any block is placed, so these early returns leave the world and
        // the demo state untouched.
        if (!level.getBlockState(pos).canBeReplaced()) {
            return "Target position is not empty";
        }
        final BlockPos controlPos = findAdjacentReplaceable(level, pos);
        if (controlPos == null) {
            return "No adjacent space for the control handle";
        }

        level.setBlock(pos, SimulatedVrBlocks.VR_MOTION.getDefaultState(), Block.UPDATE_ALL);
        try {
            // A null result means assembly did not run, so the motion block placed just above is
            // removed and the demo state cleared before returning the message.
            final SimAssemblyHelper.AssemblyResult result = SimAssemblyHelper.assembleFromSingleBlock(level, pos, pos, true, false);
            if (result == null) {
                VrMotionDemo.clear(level.dimension());
                level.removeBlock(pos, false);
                return "Assembly did not run (is the block too fragile or empty?)";
            }
            final SubLevel sub = result.subLevel();
            // The later session and demo lookups need a ServerSubLevel id, so any other sublevel
            // type is rolled back like a failed assembly.
            if (!(sub instanceof ServerSubLevel ssub)) {
                VrMotionDemo.clear(level.dimension());
                level.removeBlock(pos, false);
                return "Expected ServerSubLevel";
            }

            // The control block is placed only after assembly, so it is not part of the assembled
            // structure.
            level.setBlock(controlPos, SimulatedVrBlocks.VR_CONTROL.getDefaultState(), Block.UPDATE_ALL);
            // If the placed block has no VrControlBlockEntity, the link is skipped, but the demo
            // and session records below are still written.
            if (level.getBlockEntity(controlPos) instanceof VrControlBlockEntity cbe) {
                cbe.linkMotionSublevel(ssub.getUniqueId(), pos);
            }

            // getDemoBlock and getControlBlockEntity(level) later read these per-dimension values,
            // and the session keyed by controlPos serves the per-control lookups.
            VrMotionDemo.setDemoSublevel(level, ssub.getUniqueId());
            VrMotionDemo.setControlBlockWorldPos(level, controlPos);
            VrControlSessions.createOrUpdate(level, controlPos, ssub.getUniqueId(), pos);

            // A missing motion block entity is only logged, and the spawn still reports success.
            if (VrMotionBlockFinder.findIn(ssub) == null) {
                SimulatedVr.LOGGER.warn("Could not find VrMotionBlockEntity after assembly at {}", pos);
            }

            // The player is first unbound and told so. Only then, and only if the control block
            // entity exists, is it sent the sublevel id and the control position packed as a long.
            if (notifyPlayer != null) {
                VrControlServerState.unbind(notifyPlayer);
                VeilPacketManager.player(notifyPlayer).sendPacket(new CustomPacketPayload[]{VrControlBoundStatePacket.unbound()});
                if (level.getBlockEntity(controlPos) instanceof VrControlBlockEntity) {
                    VeilPacketManager.player(notifyPlayer).sendPacket(
                            new CustomPacketPayload[]{new VrDemoControlInfoPacket(ssub.getUniqueId(), controlPos.asLong())}
                    );
                }
            }
            return null;
        } catch (final AssemblyException e) {
            VrMotionDemo.clear(level.dimension());
            if (!level.getBlockState(pos).isAir()) {
                level.removeBlock(pos, false);
            }
            if (level.getBlockState(controlPos).getBlock() == SimulatedVrBlocks.VR_CONTROL.get()) {
                level.removeBlock(controlPos, false);
            }
            return e.getMessage();
        }
    }

    /**
     * Returns null if no demo id is recorded, the sublevel is missing or not a ServerSubLevel, or
     * the finder locates no motion block in it.
     */
    @Nullable
    public static VrMotionBlockEntity getDemoBlock(final ServerLevel level) {
        final UUID id = VrMotionDemo.getDemoSublevelId(level.dimension());
        if (id == null) {
            return null;
        }
        final SubLevel sub = SubLevelContainer.getContainer(level).getSubLevel(id);
        if (!(sub instanceof ServerSubLevel ssub)) {
            return null;
        }
        return VrMotionBlockFinder.findIn(ssub);
    }

    /**
     * Control block at the demo's stored control world position.
     */
    @Nullable
    public static VrControlBlockEntity getControlBlockEntity(final ServerLevel level) {
        final BlockPos worldPos = VrMotionDemo.getControlBlockWorldPos(level.dimension());
        if (worldPos == null) {
            return null;
        }
        return getControlBlockEntity(level, worldPos);
    }

    @Nullable
    public static VrControlBlockEntity getControlBlockEntity(final ServerLevel level, final BlockPos controlPos) {
        return VrControlSessions.getControlBlockEntity(level, controlPos);
    }

    /**
     * Both getMotionBlock overloads find the session, by world position or by key, and return null
     * when there is none.
     */
    @Nullable
    public static VrMotionBlockEntity getMotionBlock(final ServerLevel level, final BlockPos controlPos) {
        final VrControlSessions.Session session = VrControlSessions.get(level, controlPos);
        if (session == null) {
            return null;
        }
        return VrControlSessions.getMotionBlock(level, session);
    }

    @Nullable
    public static VrMotionBlockEntity getMotionBlock(final ServerLevel level, final VrControlSessions.Key controlKey) {
        final VrControlSessions.Session session = VrControlSessions.get(level, controlKey);
        if (session == null) {
            return null;
        }
        return VrControlSessions.getMotionBlock(level, session);
    }

    @Nullable
    public static ServerSubLevel getMotionSublevel(final ServerLevel level, final BlockPos controlPos) {
        final VrControlSessions.Session session = VrControlSessions.get(level, controlPos);
        if (session == null) {
            return null;
        }
        return VrControlSessions.getMotionSublevel(level, session);
    }

    /**
     * Resolves the sublevel from the demo motion block through Sable.HELPER rather than from the
     * stored id, so it is null whenever getDemoBlock is.
     */
    @Nullable
    public static SubLevel getDemoMotionSublevel(final ServerLevel level) {
        final VrMotionBlockEntity mbe = getDemoBlock(level);
        if (mbe == null) {
            return null;
        }
        return Sable.HELPER.getContaining(mbe);
    }
}
