/*
 * Builds a debug snapshot of a motion sublevel and sends it to the player driving it. The body
 * pose comes from the physics pipeline when the level's container is a server container, otherwise
 * from the logical pose. The block's center is moved into world space by that pose, and the motion
 * block entity's bind hand and block orientations are attached, or identity quaternions with a
 * false flag when it has none.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

import foundry.veil.api.network.VeilPacketManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;

/**
 * Sends the motion body pose and bind snapshots to the driving player for debugging.
 */
public final class VrHandleBindDebugS2C {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private VrHandleBindDebugS2C() {}

    /**
     * Sends the current post-physics pose of the sublevel to {@code driver}.
     */
    public static void sendPostPhysics(
            ServerLevel level,
            ServerSubLevel subLevel,
            VrMotionBlockEntity mbe,
            BlockPos blockWorldPos,
            UUID driver) {

        // A driver who is not online gets nothing, and no pose is read.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(driver);
        if (player == null) {
            return;
        }
        Pose3d bodyPose = new Pose3d();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container instanceof ServerSubLevelContainer ssc) {
            ssc.physicsSystem().getPipeline().readPose(subLevel, bodyPose);
        } else {
            bodyPose.set(subLevel.logicalPose());
        }
        // The orientation is copied and normalized so the sent quaternion has unit length.
        Quaterniond bodyQ = new Quaterniond(bodyPose.orientation());
        bodyQ.normalize();
        // Vec3.atCenterOf adds 0.5 per axis, e.g. block (2,5,-3) becomes (2.5,5.5,-2.5) before the
        // body pose moves it into world space.
        Vec3 blockCenter = bodyPose.transformPosition(Vec3.atCenterOf(blockWorldPos));
        boolean snapReady = mbe.hasBindSnapshotsForDebug();
        Quaterniond bh = new Quaterniond();
        Quaterniond bb = new Quaterniond();
        // Without snapshots both quaternions are identity and the flag is false, so the client can
        // tell these placeholders from real bind data.
        if (snapReady) {
            mbe.copyBindHandSnapshot(bh);
            mbe.copyBindBlockSnapshot(bb);
        } else {
            bh.identity();
            bb.identity();
        }

        // Arguments follow the record component order: center, body orientation, flag, hand
        // snapshot, block snapshot, each quaternion w first.
        VeilPacketManager.player(player).sendPacket(
                new VrHandleBindDebugS2CPacket(
                        blockCenter.x, blockCenter.y, blockCenter.z,
                        bodyQ.w, bodyQ.x, bodyQ.y, bodyQ.z,
                        snapReady,
                        bh.w, bh.x, bh.y, bh.z,
                        bb.w, bb.x, bb.y, bb.z));
    }
}
