/*
 * Drives the example game with commands and a simulated headset and checks what the client ends up
 * showing. It checks the camera type that each /svr camera mode and seat change yields, and when
 * the Vivecraft override moves the eye off the sub-level. It also checks which cube and beam
 * particles are rendered, where the bound hand's line and cube are drawn, and that controller
 * orientation turns +Z onto the look direction. Each test gets a fresh game with the motion demo
 * spawned; teardown resets camera, VR and seat before stopping.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types.SableCameraTypes;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.util.VrAimLineDirection;

import java.util.List;

import net.blf02.vrapi.api.data.IVRData;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Client camera modes, the Vivecraft contraption camera, control cube visuals and controller orientation. */
class VrClientViewTest {
    /**
     * The client singleton whose options, camera, renderer and level are read to observe results.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private SimulatedVrExample game;

    @BeforeEach
    void start() {
        this.game = SimulatedVrExample.start();
        this.game.run("/svr spawn_motion_demo");
    }

    @AfterEach
    void stop() {
        // Resets camera, VR and seat, then ticks once so the client applies the reset before the
        // game stops.
        this.game.run("/svr camera normal");
        this.game.run("vr off");
        this.game.run("sit off");
        this.game.tick(1);
        this.game.stop();
    }

    /**
     * Runs one line, ticks once so the change reaches the client, and returns the client's camera
     * type.
     */
    private CameraType camera(final String line) {
        this.game.run(line);
        this.game.tick(1);
        return this.mc.options.getCameraType();
    }

    @Test
    void cameraModesReachTheClientCamera() {
        // Starting from front third person, "normal" restores that camera after third_person and
        // after desktop_hands, so each "normal" reads THIRD_PERSON_FRONT.
        this.mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        assertEquals(CameraType.THIRD_PERSON_BACK, camera("/svr camera third_person"));
        assertEquals(CameraType.THIRD_PERSON_FRONT, camera("/svr camera normal"));
        assertEquals(CameraType.FIRST_PERSON, camera("/svr camera desktop_hands"));
        assertEquals(CameraType.THIRD_PERSON_FRONT, camera("/svr camera normal"));
        // "contraption" alone does not move the camera here: sitting at (0, 64, 4) gives the
        // unlocked sub-level view, "contraption_locked" switches to the locked view, and standing
        // up returns to first person.
        this.mc.options.setCameraType(CameraType.FIRST_PERSON);
        this.game.run("/svr camera contraption");
        assertEquals(SableCameraTypes.SUB_LEVEL_VIEW_UNLOCKED, camera("sit 0 64 4"));
        assertEquals(SableCameraTypes.SUB_LEVEL_VIEW, camera("/svr camera contraption_locked"));
        assertEquals(CameraType.FIRST_PERSON, camera("sit off"));
        // The full usage line lists all six camera modes.
        assertEquals(List.of("[chat] VR camera commands: /svr camera contraption, contraption_locked, third_person,"
                + " desktop_hands, toggle, normal"), this.game.run("/svr camera"));
    }

    @Test
    void vivecraftCameraLeavesTheSubLevelOnlyInVrWhenSeated() {
        // Seated in contraption mode without VR there is no override. With VR on, the eye is more
        // than 2 blocks from (0.5, 64.5, 4.5), the centre of the seat block. Leaving the seat
        // removes the override again.
        this.game.run("/svr camera contraption");
        this.game.run("sit 0 64 4");
        this.game.tick(1);
        assertNull(VrVivecraftCameraOverride.getOverridePosition(this.mc.getCamera(), 1f));
        this.game.run("vr on");
        final Vec3 eye = VrVivecraftCameraOverride.getOverridePosition(this.mc.getCamera(), 1f);
        assertNotNull(eye);
        assertTrue(eye.distanceTo(new Vec3(0.5, 64.5, 4.5)) > 2.0, eye::toString);
        this.game.run("sit off");
        assertNull(VrVivecraftCameraOverride.getOverridePosition(this.mc.getCamera(), 1f));
    }

    @Test
    void cubesBeamsAndBoundHandAreDrawn() {
        // The list is kept by reference, so later reads see what the block renderer recorded on
        // later ticks.
        final List<BlockRenderDispatcher.Drawn> drawn = this.mc.getBlockRenderer().drawn;
        this.game.run("vr on");
        // With hand 0 at (0.5, 65.5, 4.5), two ticks draw exactly one micro physics cube and spawn
        // beam particles. A beam distance of 0 then leaves no particles after a tick.
        this.game.run("hand 0 0.5 65.5 4.5");
        this.game.tick(2);
        assertEquals(1, drawn.size());
        assertEquals(SimulatedVrBlocks.MICRO_PHYSICS_CUBE.getDefaultState(), drawn.get(0).state());
        assertFalse(this.mc.level.particles.isEmpty());
        this.game.run("/svr beam_distance 0");
        this.game.tick(1);
        assertTrue(this.mc.level.particles.isEmpty());

        // Moving the hand to (0.5, 64.0, 4.5) and ticking 8 times binds handle 0.
        this.game.run("hand 0 0.5 64.0 4.5");
        this.game.tick(8);
        assertTrue(VrClientHandleState.isHandleBound(0));
        // The hand moves 0.4 along x. A line vertex must land on it, and the single drawn cube's
        // origin must be √0.75 ≈ 0.866 from it, which is the length of (0.5, 0.5, 0.5).
        final Vec3 hand = new Vec3(0.9, 64.0, 4.5);
        this.game.run("hand 0 0.9 64.0 4.5");
        this.game.tick(1);
        assertTrue(this.mc.renderBuffers().bufferSource().lineVertices.stream().anyMatch(v -> v.distanceTo(hand) < 1e-3));
        assertEquals(1, drawn.size());
        assertEquals(Math.sqrt(0.75), drawn.get(0).origin().distanceTo(hand), 1e-3);
        // Leaves the beam distance at 2.5 rather than the 0 set above; nothing is asserted after
        // it.
        this.game.run("/svr beam_distance 2.5");
    }

    @Test
    void controllerQuaternionAimsItsPlusZAlongTheLook() {
        // The first argument acts as pitch and the second as yaw, in Minecraft's convention: (0,
        // 90) faces -X and (90, 0) faces straight down.
        final Vector3d forward = new Vector3d();
        VrAimLineDirection.worldForwardFromMinecraftViewAnglesDeg(0, 90, forward);
        assertTrue(forward.distance(-1, 0, 0) < 1e-6, forward::toString);
        VrAimLineDirection.worldForwardFromMinecraftViewAnglesDeg(90, 0, forward);
        assertTrue(forward.distance(0, -1, 0) < 1e-6, forward::toString);
        // With and without a rotation matrix, the quaternion must turn +Z onto the look vector. In
        // the false case getRotationMatrix throws, so that path has to build the orientation
        // without the matrix.
        for (final boolean matrix : new boolean[]{true, false}) {
            final Controller c = new Controller(matrix);
            final Quaterniond q = new Quaterniond();
            VrIvrDataOrientation.toWorldQuaternion(c, q);
            final Vec3 look = c.getLookAngle();
            assertTrue(q.transform(new Vector3d(0, 0, 1)).distance(look.x, look.y, look.z) < 1e-5);
        }
        // With the matrix available, roll is checked as well: the quaternion's +Y must match the
        // matrix's up direction.
        final Quaterniond q = new Quaterniond();
        VrIvrDataOrientation.toWorldQuaternion(new Controller(true), q);
        final Vector3f up = new Controller(true).getRotationMatrix().transformDirection(0, 1, 0, new Vector3f());
        assertTrue(q.transform(new Vector3d(0, 1, 0)).distance(up.x, up.y, up.z) < 1e-5);
    }

    /** A controller at yaw 60, pitch 30, roll 40 whose rotation matrix may be unavailable. */
    private record Controller(boolean matrix) implements IVRData {
        public Vec3 position() {
            return Vec3.ZERO;
        }

        /**
         * For yaw 60 and pitch 30 this gives (-sin60·cos30, sin30, cos60·cos30) ≈ (-0.75, 0.5,
         * 0.433).
         */
        public Vec3 getLookAngle() {
            final double yaw = Math.toRadians(60);
            final double pitch = Math.toRadians(30);
            return new Vec3(-Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        }

        public Matrix4f getRotationMatrix() {
            // The false case throws, covering the fallback path in toWorldQuaternion.
            if (!this.matrix) {
                throw new IllegalArgumentException("no matrix");
            }
            // Rotates about Y by -60°, then X by -30°, then Z by 40°. On +Z, the Z turn has no
            // effect, X by -30° gives (0, 0.5, 0.866), and Y by -60° gives (-0.75, 0.5, 0.433),
            // matching getLookAngle.
            return new Matrix4f().rotateY((float) Math.toRadians(-60)).rotateX((float) Math.toRadians(-30))
                    .rotateZ((float) Math.toRadians(40));
        }

        /**
         * Degrees, matching the angles used to build the look vector and the matrix.
         */
        public float getPitch() {
            return 30;
        }

        public float getYaw() {
            return 60;
        }

        public float getRoll() {
            return 40;
        }
    }
}
