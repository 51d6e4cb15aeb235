/*
 * Converts between a VR hand's pose and the pose of a control cube held in it. Orientations go
 * from hand to rendered cube by a fixed half turn about Y, and from rendered cube to the
 * motion-logic orientation unchanged apart from normalizing. Positions use a hand-local offset:
 * captureHandToCubeOffsetLocal records where the cube sits in the hand's frame, and
 * cubeCenterFromHand replays that offset on later hand poses so the cube follows the hand rigidly.
 */
package dev.simulated_team.simulated_vr.util;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class VrControlCubePose {

    // Half a turn about Y, from the hand's orientation to the rendered cube's orientation.
    private static final Quaterniond HAND_AIM_TO_CUBE_NORTH =
            new Quaterniond().rotateY(Math.PI);

    private VrControlCubePose() {
    }

    public static Quaterniond renderedCubeOrientationFromHand(Quaterniondc qHand, Quaterniond out) {
        // Post-multiplying applies the half turn in the hand's local frame; for example, an
        // identity hand gives a cube rotated by pi about Y, so the cube's -Z face points along
        // world +Z.
        out.set(qHand).mul(HAND_AIM_TO_CUBE_NORTH).normalize();
        return out;
    }

    public static Quaterniond motionLogicalOrientationFromRenderedCube(Quaterniondc qRenderedCube, Quaterniond out) {
        return out.set(qRenderedCube).normalize();
    }

    /**
     * The world-space difference is rotated by the inverse of a copy of qHand, so the offset stays
     * valid when the hand later turns and the caller's quaternion is left untouched.
     */
    public static Vector3d captureHandToCubeOffsetLocal(Vec3 hand, Vec3 cubeCenter, Quaterniondc qHand, Vector3d out) {
        out.set(cubeCenter.x - hand.x, cubeCenter.y - hand.y, cubeCenter.z - hand.z);
        new Quaterniond(qHand).invert().transform(out);
        return out;
    }

    /**
     * This is the inverse of captureHandToCubeOffsetLocal: fed the same hand pose that was
     * captured, it returns the original cube centre.
     */
    public static Vec3 cubeCenterFromHand(Vec3 hand, Quaterniondc qHand, Vector3dc handToCubeOffsetLocal) {
        Vector3d worldOffset = new Vector3d(handToCubeOffsetLocal);
        new Quaterniond(qHand).transform(worldOffset);
        return new Vec3(hand.x + worldOffset.x, hand.y + worldOffset.y, hand.z + worldOffset.z);
    }

    public static Vector3d renderedNorthDirection(Quaterniondc qRenderedCube, Vector3d out) {
        out.set(0.0, 0.0, -1.0);
        new Quaterniond(qRenderedCube).transform(out);
        // A degenerate quaternion can give a near-zero vector, which is returned unnormalized
        // instead of being divided by zero.
        if (out.lengthSquared() > 1.0e-20) {
            out.normalize();
        }
        return out;
    }
}
