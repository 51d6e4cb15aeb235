/*
 * Server-side payload that carries a linear impulse (ix, iy, iz) and an angular impulse (ax, ay,
 * az) from a player. On receipt, the handler finds the demo motion block and the sub-level that
 * contains it. It drops the packet if the player stands more than 32 blocks from that sub-level's
 * logical position. Otherwise it clamps each vector by length and queues any non-zero result on
 * the block entity, tagged with the player's dimension.
 */
package dev.simulated_team.simulated_vr.network.packets;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.SimulatedVr;
import dev.simulated_team.simulated_vr.VrMotionSpawnHelper;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;

import foundry.veil.api.network.handler.ServerPacketContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3d;

public record VrMotionImpulsePacket(double ix, double iy, double iz, double ax, double ay, double az) implements CustomPacketPayload {

    /**
     * These caps apply to the vector's length, not to each component.
     */
    public static final double MAX_LINEAR = 250.0;
    public static final double MAX_ANGULAR = 6.0;

    public static final Type<VrMotionImpulsePacket> TYPE = new Type<>(SimulatedVr.path("vr_motion_impulse"));

    /**
     * The wire order is the six doubles ix through az, so the encoder and the decoder must list
     * them in the same order.
     */
    public static final StreamCodec<ByteBuf, VrMotionImpulsePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::ix,
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::iy,
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::iz,
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::ax,
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::ay,
            ByteBufCodecs.DOUBLE, VrMotionImpulsePacket::az,
            VrMotionImpulsePacket::new
    );

    @Override
    public Type<VrMotionImpulsePacket> type() {
        return TYPE;
    }

    public void handle(ServerPacketContext context) {
        ServerPlayer player = context.player();
        ServerLevel level = (ServerLevel) player.level();
        VrMotionBlockEntity be = VrMotionSpawnHelper.getDemoBlock(level);
        if (be == null) {
            return;
        }
        SubLevel sub = Sable.HELPER.getContaining(be);
        if (sub == null) {
            return;
        }
        Pose3d pose = sub.logicalPose();
        Vector3d playerPos = new Vector3d(player.getX(), player.getY(), player.getZ());
        Vector3d subWorld = new Vector3d(pose.position());
        // Distance is measured to the sub-level's pose origin, not to the block itself.
        if (playerPos.distance(subWorld) > 32.0) {
            return;
        }
        double[] l = clampMagnitude3(ix, iy, iz, MAX_LINEAR);
        double[] a = clampMagnitude3(ax, ay, az, MAX_ANGULAR);
        // A zero vector is skipped, and this includes non-finite input, which the clamp turns into
        // zeros.
        if (l[0] != 0 || l[1] != 0 || l[2] != 0) {
            be.queueVrImpulseWorld(l[0], l[1], l[2], level.dimension());
        }
        if (a[0] != 0 || a[1] != 0 || a[2] != 0) {
            be.queueVrAngularImpulseWorld(a[0], a[1], a[2], level.dimension());
        }
    }

    private static double[] clampMagnitude3(double x, double y, double z, double max) {
        double len = Math.sqrt(x * x + y * y + z * z);
        // A NaN or infinite component, or squares that overflow to infinity, zero the whole
        // vector.
        if (!Double.isFinite(len)) {
            return new double[]{0.0, 0.0, 0.0};
        }
        // For example, (300, 400, 0) has length 500, which exceeds 250, so s = 0.5 and the result
        // is (150, 200, 0).
        if (len > max && len > 0.0) {
            double s = max / len;
            x *= s;
            y *= s;
            z *= s;
        }
        return new double[]{x, y, z};
    }
}
