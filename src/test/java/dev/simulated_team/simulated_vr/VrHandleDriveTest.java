/*
 * Drives the example game with the simulated VR device to test binding a hand to the demo's
 * control cube. Before each test a demo is spawned and VR is switched on. Commands then place
 * controller 0 and run ticks. The assertions read the client and server bind state and the
 * sub-level's logical pose. The cases cover the reach threshold for binding, the sub-level
 * following the hand under two control ratios, letting go in three ways, clearing another
 * dimension's demo state, and the camera mode toggle.
 */
package dev.simulated_team.simulated_vr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.neoforge.client.VrIvrDataOrientation;
import dev.simulated_team.simulated_vr.util.VrControlCubePose;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** VR binding of a hand to a control cube, driving the motion sub-level with it, and letting go. */
class VrHandleDriveTest {
    private SimulatedVrExample game;

    @BeforeEach
    void start() {
        // DEVICE is static and shared across tests, so its handedness is reset before each game
        // starts.
        SimulatedVrExample.DEVICE.setLeftHanded(false);
        this.game = SimulatedVrExample.start();
        this.game.run("/svr spawn_motion_demo");
        this.game.run("vr on");
    }

    @AfterEach
    void stop() {
        // VR is turned off and one tick is run before stopping, because the shared device outlives
        // this game instance.
        this.game.run("vr off");
        this.game.tick(1);
        this.game.stop();
    }

    @Test
    void handBindsOnlyWithinReachOfTheCube() {
        // A hand at z 4.66 stays unbound after 8 ticks, while z 4.6 binds. The reach limit
        // therefore lies between these two points.
        this.game.run("hand 0 0.5 64.0 4.66");
        this.game.run("tick 8");
        assertFalse(VrClientHandleState.isHandleBound(0));
        this.game.run("hand 0 0.5 64.0 4.6");
        this.game.run("tick 8");
        assertTrue(VrClientHandleState.isHandleBound(0));
        assertEquals(new BlockPos(0, 63, 4), VrClientHandleState.boundControlPos(0));
    }

    @Test
    void boundHandDrivesTheSubLevelUntilLetGo() {
        this.game.run("hand 0 0.5 64.0 4.5");
        this.game.run("tick 8");
        // The sub-level starts at x 0.5. Moving the bound hand 0.2 in x brings it to about 1.3, a
        // travel of 0.8 at the default ratio.
        this.game.run("hand 0 0.7 64.0 4.5");
        this.game.run("tick 60");
        final SubLevel sub = SubLevelContainer.getContainer(this.game.level).getAllSubLevels().iterator().next();
        final Vector3dc p = sub.logicalPose().position();
        assertEquals(1.3, p.x(), 0.05);
        assertEquals(64.5, p.y(), 0.05);
        assertEquals(4.5, p.z(), 0.05);
        final Quaterniond hand = new Quaterniond();
        VrIvrDataOrientation.toWorldQuaternion(SimulatedVrExample.DEVICE.getRenderVRPlayer().getController(0), hand);
        final Quaterniondc cube = VrControlCubePose.renderedCubeOrientationFromHand(hand, new Quaterniond());
        // A quaternion and its negation give the same rotation, so the absolute dot product is
        // compared with 1.
        assertEquals(1.0, Math.abs(cube.dot(sub.logicalPose().orientation())), 0.01);
        assertTrue(VrClientHandleBindDebug.hasData());

        // With control ratio 2, the same 0.2 hand offset settles the sub-level at 0.9, a travel of
        // 0.4.
        this.game.run("/svr control_ratio 2");
        this.game.run("tick 60");
        assertEquals(0.9, sub.logicalPose().position().x(), 0.05);

        // A hand moved well away from the cube is released within two ticks.
        this.game.run("hand 0 2.5 64.0 4.5");
        this.game.run("tick 2");
        assertFalse(VrClientHandleState.isHandleBound());
        // Each pair is one way to let go, followed by the command that undoes it, so that the next
        // pass can bind again.
        for (final String[] letGo : new String[][]{{"sneak on", "sneak off"}, {"vr off", "vr on"}}) {
            this.game.run("hand 0 0.5 64.0 4.5");
            this.game.run("tick 8");
            assertTrue(VrControlServerState.isBound(this.game.player));
            this.game.run(letGo[0]);
            this.game.run("tick 1");
            // The command text serves as the assertion message, so a failure names the case that
            // broke.
            assertFalse(VrClientHandleState.isHandleBound(), letGo[0]);
            assertFalse(VrControlServerState.isBound(this.game.player), letGo[0]);
            this.game.run(letGo[1]);
        }
    }

    @Test
    void clearingAnotherDimensionKeepsAFreshBind() {
        this.game.run("hand 0 0.5 64.0 4.5");
        // The loop ticks only until the server reports the bind, for up to 8 ticks.
        for (int i = 0; i < 8 && !VrControlServerState.isBound(this.game.player); i++) {
            this.game.run("tick 1");
        }
        // Clearing the nether's demo state must leave the overworld bind in place, so the hand
        // still pulls the sub-level past x 0.8 from its start at 0.5.
        VrMotionDemo.clear(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether")));
        this.game.run("hand 0 0.7 64.0 4.5");
        this.game.run("tick 60");
        final SubLevel sub = SubLevelContainer.getContainer(this.game.level).getAllSubLevels().iterator().next();
        assertTrue(sub.logicalPose().position().x() > 0.8, "the bound hand pulls the sub-level");
    }

    @Test
    void toggleSwitchesBetweenNormalAndContraption() {
        // TOGGLE_CONTRAPTION leads to CONTRAPTION_UNLOCKED from NORMAL and from DESKTOP_HANDS, and
        // to NORMAL from CONTRAPTION_LOCKED.
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.NORMAL);
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.TOGGLE_CONTRAPTION);
        assertEquals(VrClientCameraSettings.Mode.CONTRAPTION_UNLOCKED, VrClientCameraSettings.mode());
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.CONTRAPTION_LOCKED);
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.TOGGLE_CONTRAPTION);
        assertEquals(VrClientCameraSettings.Mode.NORMAL, VrClientCameraSettings.mode());
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.DESKTOP_HANDS);
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.TOGGLE_CONTRAPTION);
        assertEquals(VrClientCameraSettings.Mode.CONTRAPTION_UNLOCKED, VrClientCameraSettings.mode());
        // The mode is kept in static client settings, so it is set back to NORMAL for later tests.
        VrClientCameraSettings.applyServerMode(VrClientCameraSettings.Mode.NORMAL);
    }
}
