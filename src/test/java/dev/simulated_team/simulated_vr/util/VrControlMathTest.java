/*
 * Checks the math helpers against hand-computed numbers. They cover the target of a held cube, the
 * linear impulse toward a target with its cap and zero cases, and the rotation error between
 * orientations. They also cover the half turn between hand and rendered cube, the round trip of
 * the hand-to-cube offset, and where linked cubes sit on their block.
 */
package dev.simulated_team.simulated_vr.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

/** Target, impulse and orientation-error math, the hand-to-cube pose and the layout of linked cubes. */
class VrControlMathTest {
    private static final double EPS = 1.0e-9;

    /**
     * Vectors are compared to 1e-6, looser than the EPS used for the Vec3 distances.
     */
    private static void assertVec(final double x, final double y, final double z, final Vector3dc v) {
        assertTrue(v.distance(x, y, z) < 1.0e-6, v::toString);
    }

    @Test
    void targetImpulseAndRotationError() {
        final Vector3d bind = new Vector3d(1, 2, 3);
        final Vector3d anchorAtBind = new Vector3d();
        final Vector3d anchorNow = new Vector3d(1, 0, 0);
        final Vector3d offset = new Vector3d(0.5, 0, 0);
        // With bind (1, 2, 3) and the anchor moved by (1, 0, 0), the flag false gives x = 3 and
        // true gives x = 4; y and z stay at the bind point.
        assertVec(3, 2, 3, VrMotionControlMath.heldCubeTargetPosition(bind, anchorAtBind, anchorNow, offset, 4.0, false,
                new Vector3d()));
        assertVec(4, 2, 3, VrMotionControlMath.heldCubeTargetPosition(bind, anchorAtBind, anchorNow, offset, 4.0, true,
                new Vector3d()));

        final Vector3d zero = new Vector3d();
        final Vector3d target = new Vector3d(10, 0, 0);
        // From rest toward x = 10, the result is 2 with a last argument of 100 and 1 with a last
        // argument of 1, so here the last argument caps the length.
        assertVec(2, 0, 0, VrMotionControlMath.linearTargetImpulseWorld(zero, target, zero, 4, 1, 0.05, 100, new Vector3d()));
        assertVec(1, 0, 0, VrMotionControlMath.linearTargetImpulseWorld(zero, target, zero, 4, 1, 0.05, 1, new Vector3d()));
        // The overload with one more argument, with the target at the origin and the third vector
        // (1, 0, 0), gives -0.4, pointing against that vector.
        assertVec(-0.4, 0, 0, VrMotionControlMath.linearTargetImpulseWorld(zero, zero, new Vector3d(1, 0, 0), 4, 1, 2,
                0.05, 100, new Vector3d()));
        // A zero fourth argument, or a zero in the overload's sixth place, gives a zero impulse
        // that overwrites the prefilled (7, 7, 7) output.
        assertVec(0, 0, 0, VrMotionControlMath.linearTargetImpulseWorld(zero, target, zero, 0, 1, 0.05, 100,
                new Vector3d(7, 7, 7)));
        assertVec(0, 0, 0, VrMotionControlMath.linearTargetImpulseWorld(zero, target, zero, 4, 1, 0, 0.05, 100,
                new Vector3d(7, 7, 7)));

        final Quaterniond body = new Quaterniond().rotateX(0.3);
        // Turning body by 0.5 about world Y gives the error (0, 0.5, 0), as axis times angle.
        assertVec(0, 0.5, 0, VrMotionControlMath.rotationErrorAxisAngleWorld(new Quaterniond().rotateY(0.5).mul(body), body,
                new Vector3d()));
        // A turn of 1.5π about Y comes back as -π/2, the shorter way round.
        assertVec(0, -Math.PI / 2, 0, VrMotionControlMath.rotationErrorAxisAngleWorld(
                new Quaterniond().rotateY(1.5 * Math.PI), new Quaterniond(), new Vector3d()));
        // A negated quaternion is the same rotation, so the error is zero.
        final Quaterniond negated = new Quaterniond(body).mul(-1.0);
        assertVec(0, 0, 0, VrMotionControlMath.rotationErrorAxisAngleWorld(negated, body, new Vector3d()));
    }

    @Test
    void cubeFacesHalfATurnFromTheHandAndKeepsItsOffset() {
        // With identity inputs the cube's +Z points to -Z, a half turn, and its rendered north
        // points to +Z.
        final Quaterniond cube = VrControlCubePose.renderedCubeOrientationFromHand(new Quaterniond(), new Quaterniond());
        assertVec(0, 0, -1, cube.transform(new Vector3d(0, 0, 1)));
        assertVec(0, 0, 1, VrControlCubePose.renderedNorthDirection(cube, new Vector3d()));

        final Quaterniond turned = new Quaterniond().rotateY(Math.PI / 2);
        // Rotating (0, 0, 1) by π/2 about Y gives (1, 0, 0), so a cube one block along +x from a
        // hand turned that way has the local offset (0, 0, 1).
        assertVec(0, 0, 1, VrControlCubePose.captureHandToCubeOffsetLocal(Vec3.ZERO, new Vec3(1, 0, 0), turned,
                new Vector3d()));
        // For a general pose, capturing the offset and then rebuilding the centre from the hand
        // must land within EPS of the original centre.
        final Quaterniond hand = new Quaterniond().rotateX(0.3).rotateY(1.0);
        final Vec3 at = new Vec3(1, 2, 3);
        final Vec3 center = new Vec3(1.5, 2.1, 3.2);
        final Vector3d local = VrControlCubePose.captureHandToCubeOffsetLocal(at, center, hand, new Vector3d());
        assertTrue(VrControlCubePose.cubeCenterFromHand(at, hand, local).distanceTo(center) < EPS);
    }

    @Test
    void linkedCubesSitCenteredSideBySideOrInATriangle() {
        // One cube sits at the top centre (0.5, 1, 0.5), and two sit 0.22 to either side on x.
        // Three sit in a triangle 0.24 from the centre: (0.5, 0.26) and (0.5 ± 0.12√3, 0.62) in x
        // and z.
        assertVec(0.5, 1, 0.5, VrControlCubeLayout.localCenter(0, 1, new Vector3d()));
        assertVec(0.28, 1, 0.5, VrControlCubeLayout.localCenter(0, 2, new Vector3d()));
        assertVec(0.72, 1, 0.5, VrControlCubeLayout.localCenter(1, 2, new Vector3d()));
        assertVec(0.5, 1, 0.26, VrControlCubeLayout.localCenter(0, 3, new Vector3d()));
        assertVec(0.5 + 0.12 * Math.sqrt(3), 1, 0.62, VrControlCubeLayout.localCenter(1, 3, new Vector3d()));
        assertVec(0.5 - 0.12 * Math.sqrt(3), 1, 0.62, VrControlCubeLayout.localCenter(2, 3, new Vector3d()));
        // Out-of-range input still lands on a slot: index 9 of 7 takes the third triangle slot,
        // index -1 of 2 the first side slot, and a count of 0 the single centre.
        assertVec(0.5 - 0.12 * Math.sqrt(3), 1, 0.62, VrControlCubeLayout.localCenter(9, 7, new Vector3d()));
        assertVec(0.28, 1, 0.5, VrControlCubeLayout.localCenter(-1, 2, new Vector3d()));
        assertVec(0.5, 1, 0.5, VrControlCubeLayout.localCenter(1, 0, new Vector3d()));
        // The world centre is the block position plus the local centre: (10, 20, 30) + (0.72, 1,
        // 0.5).
        assertTrue(VrControlCubeLayout.worldCenter(new BlockPos(10, 20, 30), 1, 2).distanceTo(new Vec3(10.72, 21, 30.5)) < EPS);
    }
}
