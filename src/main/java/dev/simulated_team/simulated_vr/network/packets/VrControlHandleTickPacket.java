/*
 * Carries one hand pose from client to server and turns it into a control cube target for the
 * motion block. The handler checks in turn that the player is bound, that the packet's key matches
 * the player's binding for that hand, that the session and both block entities exist, that the
 * control anchor resolves, and that the player is within 32 blocks of it; any failure unbinds the
 * player and sends an unbound state packet. While a bind capture is pending, it zeroes the
 * hand-to-cube offset and passes the first cube orientations and motion body position to
 * onControlCubeBind. It then derives the cube center from hand pose and offset, unbinds if the
 * center is farther from the anchor than the dimension's maximum, and otherwise sends the
 * displacement, anchor, scale and orientation to updateControlCubeTarget.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.VrHandleHandOrientationState;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.util.VrControlCubePose;
import dev.simulated_team.simulated_vr.util.VrQuatFromNetwork;

import foundry.veil.api.network.VeilPacketManager;
import foundry.veil.api.network.handler.ServerPacketContext;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * C2S — hand pose from client; server updates the motion block's control cube target.
 * <p>
 * Cube center is derived from the hand pose plus the hand-to-cube offset.
 */
public record VrControlHandleTickPacket(
        long controlPosPacked,
        boolean controlInSublevel,
        long controlSublevelMost,
        long controlSublevelLeast,
        long linkMost,
        long linkLeast,
        int handIndex,
        double hx,
        double hy,
        double hz,
        double handW,
        double handX,
        double handY,
        double handZ
) implements CustomPacketPayload {

    public static final Type<VrControlHandleTickPacket> TYPE = new Type<>(SimulatedVr.path("vr_control_handle_tick"));

    /**
     * Wire layout is 8+1+8+8+8+8+4+7×8 = 101 bytes; readFromBuffer must read the same components
     * in the same order.
     */
    public static final StreamCodec<ByteBuf, VrControlHandleTickPacket> CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeLong(p.controlPosPacked());
                        buf.writeBoolean(p.controlInSublevel());
                        buf.writeLong(p.controlSublevelMost());
                        buf.writeLong(p.controlSublevelLeast());
                        buf.writeLong(p.linkMost());
                        buf.writeLong(p.linkLeast());
                        buf.writeInt(p.handIndex());
                        buf.writeDouble(p.hx());
                        buf.writeDouble(p.hy());
                        buf.writeDouble(p.hz());
                        buf.writeDouble(p.handW());
                        buf.writeDouble(p.handX());
                        buf.writeDouble(p.handY());
                        buf.writeDouble(p.handZ());
                    },
                    VrControlHandleTickPacket::readFromBuffer);

    private static VrControlHandleTickPacket readFromBuffer(ByteBuf buf) {
        return new VrControlHandleTickPacket(
                buf.readLong(),
                buf.readBoolean(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble()
        );
    }

    /**
     * Builds a tick for a control block inside a sublevel; controlSublevelId is dereferenced, so
     * it must not be null.
     */
    public static VrControlHandleTickPacket targetControl(
            BlockPos controlPos,
            UUID controlSublevelId,
            UUID linkId,
            int handIndex,
            double hx,
            double hy,
            double hz,
            double handW,
            double handX,
            double handY,
            double handZ) {

        return new VrControlHandleTickPacket(
                controlPos.asLong(),
                true,
                controlSublevelId.getMostSignificantBits(),
                controlSublevelId.getLeastSignificantBits(),
                linkId.getMostSignificantBits(),
                linkId.getLeastSignificantBits(),
                handIndex,
                hx,
                hy,
                hz,
                handW,
                handX,
                handY,
                handZ
        );
    }

    /**
     * Builds a tick for a control block in the world itself: the flag is false and both sublevel
     * halves are zero, so the handler builds a key with a null sublevel id.
     */
    public static VrControlHandleTickPacket targetWorldControl(
            BlockPos controlPos,
            UUID linkId,
            int handIndex,
            double hx,
            double hy,
            double hz,
            double handW,
            double handX,
            double handY,
            double handZ) {

        return new VrControlHandleTickPacket(
                controlPos.asLong(),
                false,
                0L,
                0L,
                linkId.getMostSignificantBits(),
                linkId.getLeastSignificantBits(),
                handIndex,
                hx,
                hy,
                hz,
                handW,
                handX,
                handY,
                handZ
        );
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(ServerPacketContext context) {
        ServerPlayer player = context.player();
        // Ticks from a player who is not bound are dropped without an unbound reply.
        if (!VrControlServerState.isBound(player)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.level();
        // Any index outside 0..1 becomes 0, e.g. 5 or -1 are both checked as hand 0 below.
        int handIndex = (this.handIndex >= 0 && this.handIndex <= 1) ? this.handIndex : 0;
        BlockPos controlPos = BlockPos.of(this.controlPosPacked);
        // The dimension comes from the player's current level on the server, not from the packet,
        // so the key only matches a binding made in the same dimension.
        VrControlSessions.Key controlKey = new VrControlSessions.Key(
                level.dimension(),
                this.controlInSublevel ? new UUID(this.controlSublevelMost, this.controlSublevelLeast) : null,
                controlPos,
                new UUID(this.linkMost, this.linkLeast)
        );
        // A key that differs from the player's binding for this hand ends the binding rather than
        // retargeting it.
        if (!VrControlServerState.isBoundTo(player, handIndex, controlKey)) {
            unbindInvalidHandle(player);
            return;
        }

        VrControlSessions.Session session = VrControlSessions.get(level, controlKey);
        if (session == null) {
            unbindInvalidHandle(player);
            return;
        }
        // The control block entity is only checked for presence here; the motion block entity
        // receives the bind and target calls.
        VrControlBlockEntity cbe = VrControlSessions.getControlBlockEntity(level, session);
        VrMotionBlockEntity mbe = VrControlSessions.getMotionBlock(level, session);
        if (cbe == null || mbe == null) {
            unbindInvalidHandle(player);
            return;
        }

        // sub may be null; the distance checks and offset handling still run, but the bind and
        // target calls on the motion block are skipped.
        ServerSubLevel sub = VrControlSessions.getMotionSublevel(level, session);
        Vec3 anchor = VrControlSessions.getControlAnchorWorld(level, session);
        if (anchor == null) {
            unbindInvalidHandle(player);
            return;
        }
        // Straight-line distance from the player's position to the anchor, e.g. player (0,64,0)
        // and anchor (20,64,30) give about 36.06, which exceeds 32 and unbinds.
        double maxDist = 32.0;
        if (new Vector3d(player.getX(), player.getY(), player.getZ())
                .distance(new Vector3d(anchor.x, anchor.y, anchor.z)) > maxDist) {
            unbindInvalidHandle(player);
            return;
        }

        Quaterniond qHand = new Quaterniond();
        // The client's quaternion is normalized into qHand before any orientation is derived from
        // it.
        VrQuatFromNetwork.setNormalized(this.handW, this.handX, this.handY, this.handZ, qHand);
        Vec3 hand = new Vec3(this.hx, this.hy, this.hz);

        // On the first tick after a bind, the offset is set to zero and the current hand
        // orientation becomes the bind reference for the motion block.
        if (VrHandleHandOrientationState.isPendingBindCapture(player.getUUID(), handIndex)) {
            VrControlServerState.setHandToCubeOffsetLocal(player.getUUID(), handIndex, new Vector3d());
            Quaterniond qRenderedCube = VrControlCubePose.renderedCubeOrientationFromHand(qHand, new Quaterniond());
            Quaterniond qMotionLogical = VrControlCubePose.motionLogicalOrientationFromRenderedCube(qRenderedCube, new Quaterniond());
            if (sub != null) {
                // Reads the body position from the physics pipeline when available, so the bind
                // uses the simulated position.
                Vector3d motionBindPosition = readMotionBodyPosition(level, sub, new Vector3d());
                mbe.onControlCubeBind(
                        player,
                        handIndex,
                        qRenderedCube,
                        qMotionLogical,
                        motionBindPosition,
                        new Vector3d(anchor.x, anchor.y, anchor.z)
                );
            }
            // Cleared even when sub is null, so the capture runs once per pending flag.
            VrHandleHandOrientationState.clearPendingBindCapture(player.getUUID(), handIndex);
        }

        // A missing offset is replaced by a zero vector and stored, so later ticks find one.
        Vector3d handToCube = VrControlServerState.getHandToCubeOffsetLocal(player.getUUID(), handIndex);
        if (handToCube == null) {
            handToCube = new Vector3d();
            VrControlServerState.setHandToCubeOffsetLocal(player.getUUID(), handIndex, handToCube);
        }
        Vec3 cubeCenter = VrControlCubePose.cubeCenterFromHand(hand, qHand, handToCube);
        // World distance from anchor to cube center, e.g. anchor (0,0,0) and center (3,4,0) give
        // 5, which unbinds if the dimension's maximum is 4.
        double lineLen = anchor.distanceTo(cubeCenter);
        double maxCubeRadius = VrMotionDemo.getMaxBindLineLength(level.dimension());
        if (lineLen > maxCubeRadius) {
            VrControlServerState.unbind(player);
            VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.unbound());
            return;
        }

        // Orientations are derived afresh from qHand each tick, not carried over from the bind
        // capture.
        Quaterniond qRenderedCube = VrControlCubePose.renderedCubeOrientationFromHand(qHand, new Quaterniond());
        Quaterniond qMotionLogical = VrControlCubePose.motionLogicalOrientationFromRenderedCube(qRenderedCube, new Quaterniond());
        // Offset of the cube center from the anchor in world axes, e.g. anchor (10,64,10) and
        // center (11,65,10) give (1,1,0).
        Vector3d displacement = new Vector3d(
                cubeCenter.x - anchor.x,
                cubeCenter.y - anchor.y,
                cubeCenter.z - anchor.z
        );
        if (sub != null) {
            mbe.updateControlCubeTarget(
                    player.getUUID(),
                    handIndex,
                    displacement,
                    new Vector3d(anchor.x, anchor.y, anchor.z),
                    VrMotionDemo.getControlPositionScale(level.dimension()),
                    qMotionLogical
            );
        }
    }

    /**
     * Shared failure path: clears the server binding, then tells the client so its handle state is
     * cleared as well.
     */
    private static void unbindInvalidHandle(ServerPlayer player) {
        VrControlServerState.unbind(player);
        VeilPacketManager.player(player).sendPacket(VrControlBoundStatePacket.unbound());
    }

    /**
     * Writes into dest and returns it, taking the physics pipeline pose when the container is a
     * server container and the logical pose otherwise.
     */
    private static Vector3d readMotionBodyPosition(ServerLevel level, ServerSubLevel subLevel, Vector3d dest) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container instanceof ServerSubLevelContainer ssc) {
            Pose3d p = new Pose3d();
            ssc.physicsSystem().getPipeline().readPose(subLevel, p);
            dest.set(p.position());
        } else {
            dest.set(subLevel.logicalPose().position());
        }
        return dest;
    }
}
