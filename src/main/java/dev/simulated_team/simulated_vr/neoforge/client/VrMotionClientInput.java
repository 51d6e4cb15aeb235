/*
 * Turns VRAPI controller input into server packets after every client tick. Without VRAPI, a
 * player or a level, all local handle state is cleared. Outside VR, an unbind is sent when the
 * player was in VR or bound, and the state is cleared. In VR, the handle path runs first: sneaking
 * unbinds, each bound hand sends a pose tick packet, and hands that are not bound send periodic
 * bind requests. When that path does not claim the tick, the dominant controller drives motion
 * impulses, sampled every tick while velocity pairing is active and otherwise every second tick
 * through the mappers. The mappers are reset whenever another path takes the tick.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientControlCubePose;
import dev.simulated_team.simulated_vr.VrClientDemoControlInfo;
import dev.simulated_team.simulated_vr.VrClientHandleBindDebug;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.VrClientVelocityPairing;
import dev.simulated_team.simulated_vr.VrTuning;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.input.VrControllerMotionMapper;
import dev.simulated_team.simulated_vr.input.VrOrientationDeltaSampler;
import dev.simulated_team.simulated_vr.input.VrVector3d;
import dev.simulated_team.simulated_vr.neoforge.VrapiAvailability;
import dev.simulated_team.simulated_vr.neoforge.client.compat.VrapiPlugin;
import dev.simulated_team.simulated_vr.network.packets.VrControlBindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlHandleTickPacket;
import dev.simulated_team.simulated_vr.network.packets.VrControlUnbindRequestPacket;
import dev.simulated_team.simulated_vr.network.packets.VrMotionImpulsePacket;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;

import foundry.veil.api.network.VeilPacketManager;

import java.util.UUID;

import net.blf02.vrapi.api.IVRAPI;
import net.blf02.vrapi.api.data.IVRData;
import net.blf02.vrapi.api.data.IVRPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;

/**
 * Reads Minecraft-VR-API controllers each tick and sends {@link VrMotionImpulsePacket} or control handle
 * updates to the server. Uses {@link IVRAPI#getRenderVRPlayer()}.
 */
public final class VrMotionClientInput {

    /**
     * Linear impulse mapper, fed the dominant controller's position and a nanosecond timestamp.
     */
    private static final VrControllerMotionMapper MAPPER = new VrControllerMotionMapper();

    /**
     * Rotational impulse from orientation deltas.
     */
    private static final VrOrientationDeltaSampler MAPPER_ANG = new VrOrientationDeltaSampler();

    /**
     * Scratch orientation, overwritten for each controller that is read.
     */
    private static final Quaterniond QUAT = new Quaterniond();
    /**
     * Advanced only on the unpaired impulse path, to halve how often it sends.
     */
    private static int tickCounter;
    /**
     * Set on every tick spent in VR, so the first tick after leaving VR still sends an unbind even
     * when no hand is bound; cleared again by onVrInactive and clearLocalHandleState.
     */
    private static boolean wasVrActive;

    private VrMotionClientInput() {
    }

    public static void onClientTickPost(ClientTickEvent.Post event) {
        // Clears local state without telling the server.
        if (!VrapiAvailability.hasVrapi() || VrapiPlugin.API == null) {
            clearLocalHandleState();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            clearLocalHandleState();
            return;
        }
        IVRAPI api = VrapiPlugin.API;
        if (!api.playerInVR(mc.player)) {
            onVrInactive(true);
            return;
        }
        wasVrActive = true;
        IVRPlayer pl = api.getRenderVRPlayer();
        // Returns without clearing, so the bound state survives a tick with no render player.
        if (pl == null) {
            return;
        }

        if (tryVrControlHandlePath(mc, pl)) {
            return;
        }

        // The dominant controller is index 1, or index 0 for a left-handed player.
        int rightIdx = api.isLeftHanded(mc.player) ? 0 : 1;
        IVRData c = pl.getController(rightIdx);
        if (c == null) {
            return;
        }

        Vec3 pos = c.position();
        VrVector3d p = new VrVector3d(pos.x, pos.y, pos.z);
        VrIvrDataOrientation.toWorldQuaternion(c, QUAT);

        long t = System.nanoTime();
        // While paired, the mappers are reset on every tick, and a packet goes out whenever either
        // the linear or the angular delta is non-trivial.
        if (VrClientVelocityPairing.isPaired()) {
            MAPPER.reset();
            MAPPER_ANG.reset();
            @Nullable VrVector3d d = VrClientVelocityPairing.sampleDeltaImpulseIfPaired(p, t);
            @Nullable VrVector3d a = VrClientVelocityPairing.sampleDeltaAngularIfPaired(QUAT, t);
            if (!isNonTrivial(d) && !isNonTrivial(a)) {
                return;
            }
            sendVrImpulse6(d, a);
            return;
        }

        // Counter value 1 is skipped and 2 sends, so the mapper path runs on every second tick
        // that reaches it.
        tickCounter++;
        if (tickCounter % 2 != 0) {
            return;
        }
        // Parameters are reapplied on every processed tick, before computeImpulse.
        MAPPER.setParams(10.0, 20.0, 0.01, 0.1, 100.0);
        VrVector3d imp = MAPPER.computeImpulse(p, t);
        @Nullable VrVector3d aimp = MAPPER_ANG.sampleDeltaImpulseWorld(QUAT, t);
        if (!isNonTrivial(imp) && !isNonTrivial(aimp)) {
            return;
        }
        sendVrImpulse6(imp, aimp);
    }

    /**
     * A null impulse becomes zero components; the packet carries the linear x, y, z followed by
     * the angular x, y, z.
     */
    private static void sendVrImpulse6(@Nullable VrVector3d d, @Nullable VrVector3d a) {
        double ix = d == null ? 0.0 : d.x();
        double iy = d == null ? 0.0 : d.y();
        double iz = d == null ? 0.0 : d.z();
        double ax = a == null ? 0.0 : a.x();
        double ay = a == null ? 0.0 : a.y();
        double az = a == null ? 0.0 : a.z();
        VeilPacketManager.server().sendPacket(new VrMotionImpulsePacket(ix, iy, iz, ax, ay, az));
    }

    private static boolean isNonTrivial(@Nullable VrVector3d d) {
        // Null or a magnitude below 1e-8 counts as no motion.
        return d != null && d.magnitude() >= 1e-8;
    }

    private static void onVrInactive(boolean canNotifyServer) {
        if (canNotifyServer && (wasVrActive || VrClientHandleState.isHandleBound())) {
            VeilPacketManager.server().sendPacket(new VrControlUnbindRequestPacket());
        }
        wasVrActive = false;
        clearLocalHandleState();
    }

    /**
     * The cube pose releases are captured before VrClientHandleState.clear(), while the bound
     * state is still present.
     */
    private static void clearLocalHandleState() {
        wasVrActive = false;
        MAPPER.reset();
        MAPPER_ANG.reset();
        VrClientVelocityPairing.onVrExit();
        VrClientControlCubePose.captureReleasesFromBoundState();
        VrClientHandleState.clear();
        VrClientHandleBindDebug.clear();
        VrClientControlCubePose.clear();
    }

    /**
     * @return {@code true} if this tick was fully handled as handle locomotion (or bind-assist) and impulse path should be skipped.
     */
    private static boolean tryVrControlHandlePath(Minecraft mc, IVRPlayer pl) {
        // Sneaking while bound releases every hand at once and claims the tick.
        if (mc.player != null && mc.player.isShiftKeyDown() && VrClientHandleState.isHandleBound()) {
            VeilPacketManager.server().sendPacket(new VrControlUnbindRequestPacket());
            clearLocalHandleState();
            return true;
        }

        if (VrClientHandleState.isHandleBound()) {
            // A bound hand with no controller or missing bind data ends the whole pass through
            // onVrInactive, which unbinds both hands.
            for (int handIndex = 0; handIndex < 2; handIndex++) {
                if (!VrClientHandleState.isHandleBound(handIndex)) {
                    continue;
                }
                IVRData hand = pl.getController(handIndex);
                if (hand == null) {
                    onVrInactive(true);
                    return true;
                }
                Vec3 hp = hand.position();
                VrIvrDataOrientation.toWorldQuaternion(hand, QUAT);
                // qHand is the shared scratch QUAT, so it is read into the packet before the next
                // hand overwrites it.
                Quaterniond qHand = QUAT;
                BlockPos controlPos = VrClientHandleState.boundControlPos(handIndex);
                UUID linkId = VrClientHandleState.boundLinkId(handIndex);
                if (controlPos == null || linkId == null) {
                    onVrInactive(true);
                    return true;
                }
                UUID controlSublevelId = VrClientHandleState.boundControlSublevelId(handIndex);
                Vec3 anchor = resolveControlAnchor(mc, controlPos, controlSublevelId, linkId);
                // Keeps the client's cube pose in step with the hand pose sent below.
                VrClientControlCubePose.updateFromHand(controlPos, linkId, handIndex,
                        anchor == null ? Vec3.ZERO : anchor, hp, qHand);
                // World controls are addressed by position alone; sublevel controls also carry the
                // sublevel id.
                if (controlSublevelId == null) {
                    VeilPacketManager.server().sendPacket(VrControlHandleTickPacket.targetWorldControl(
                            controlPos, linkId, handIndex, hp.x, hp.y, hp.z,
                            qHand.w, qHand.x, qHand.y, qHand.z));
                } else {
                    VeilPacketManager.server().sendPacket(VrControlHandleTickPacket.targetControl(
                            controlPos, controlSublevelId, linkId, handIndex, hp.x, hp.y, hp.z,
                            qHand.w, qHand.x, qHand.y, qHand.z));
                }
            }
            // A bound player never reaches the impulse path, because this branch always returns
            // true.
            sendBindAttemptsForUnboundHands(mc, pl);
            MAPPER.reset();
            MAPPER_ANG.reset();
            return true;
        }

        // mc.player is non-null here, since the caller checked it; bind requests go out only on
        // ticks that are a multiple of the interval.
        int tick = mc.player.tickCount;
        if (tick % VrTuning.HANDLE_BIND_ATTEMPT_INTERVAL_TICKS != 0) {
            if (VrClientDemoControlInfo.isReady()) {
                MAPPER.reset();
                MAPPER_ANG.reset();
            }
            // When demo control info is ready, the tick counts as handled even with nothing bound,
            // which suppresses impulses.
            return VrClientDemoControlInfo.isReady();
        }
        BlockPos infoControlPos = VrClientDemoControlInfo.localPos();
        for (int i = 0; i < 2; i++) {
            IVRData cd = pl.getController(i);
            if (cd == null) {
                continue;
            }
            Vec3 p = cd.position();
            // Each present controller may send two requests: one aimed at the known demo control
            // when its position is set, and one nearest-control search.
            if (infoControlPos != null) {
                VeilPacketManager.server().sendPacket(VrControlBindRequestPacket.targetWorldControl(
                        infoControlPos, p.x, p.y, p.z, i));
            }
            VeilPacketManager.server().sendPacket(VrControlBindRequestPacket.searchNearest(p.x, p.y, p.z, i));
        }
        if (VrClientDemoControlInfo.isReady()) {
            MAPPER.reset();
            MAPPER_ANG.reset();
        }
        return VrClientDemoControlInfo.isReady();
    }

    private static void sendBindAttemptsForUnboundHands(Minecraft mc, IVRPlayer pl) {
        // Same cadence as the unbound path, but hands that are already bound are skipped.
        if (mc.player == null || (mc.player.tickCount % VrTuning.HANDLE_BIND_ATTEMPT_INTERVAL_TICKS != 0)) {
            return;
        }
        BlockPos infoControlPos = VrClientDemoControlInfo.localPos();
        for (int i = 0; i < 2; i++) {
            if (VrClientHandleState.isHandleBound(i)) {
                continue;
            }
            IVRData cd = pl.getController(i);
            if (cd == null) {
                continue;
            }
            Vec3 p = cd.position();
            if (infoControlPos != null) {
                VeilPacketManager.server().sendPacket(VrControlBindRequestPacket.targetWorldControl(
                        infoControlPos, p.x, p.y, p.z, i));
            }
            VeilPacketManager.server().sendPacket(VrControlBindRequestPacket.searchNearest(p.x, p.y, p.z, i));
        }
    }

    /**
     * When the sublevel id is set and mc.level is non-null, a missing sublevel gives null; if
     * mc.level is null, the untransformed local anchor is returned.
     */
    @Nullable
    private static Vec3 resolveControlAnchor(Minecraft mc, BlockPos controlPos, @Nullable UUID controlSublevelId, UUID linkId) {
        Vec3 localAnchor = resolveLocalControlAnchor(mc, controlPos, controlSublevelId, linkId);
        if (controlSublevelId != null && mc.level != null) {
            SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
            if (subLevel == null) {
                return null;
            }
            return subLevel.logicalPose().transformPosition(localAnchor);
        }
        return localAnchor;
    }

    /**
     * Resolves the active link's slot at the control, falling back to the slot 0 of 1 position
     * when the block entity or link cannot be found.
     */
    private static Vec3 resolveLocalControlAnchor(Minecraft mc, BlockPos controlPos, @Nullable UUID controlSublevelId, UUID linkId) {
        VrControlBlockEntity cbe = null;
        if (mc.level != null) {
            if (controlSublevelId == null) {
                if (mc.level.getBlockEntity(controlPos) instanceof VrControlBlockEntity worldCbe) {
                    cbe = worldCbe;
                }
            } else {
                SubLevel subLevel = SubLevelContainer.getContainer(mc.level).getSubLevel(controlSublevelId);
                if (subLevel != null && subLevel.getLevel().getBlockEntity(controlPos) instanceof VrControlBlockEntity subCbe) {
                    cbe = subCbe;
                }
            }
        }
        if (cbe == null) {
            return VrControlCubeLayout.worldCenter(controlPos, 0, 1);
        }
        int index = cbe.getActiveLinkIndex(linkId);
        int count = cbe.getActiveLinkCount();
        if (index < 0 || count <= 0) {
            return VrControlCubeLayout.worldCenter(controlPos, 0, 1);
        }
        return VrControlCubeLayout.worldCenter(controlPos, index, count);
    }
}
