/*
 * Spawns the assembled motion demo, turns VR on and pairs the controllers. It then moves one
 * controller along +x in steps spaced in real time and measures how far the sub-level's logical
 * pose moves on the following tick. Controller 0 must not move it. Controller 1 pushes it along x
 * without changing y or z, and a slowing hand pushes less than a speeding one.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientVelocityPairing;
import dev.simulated_team.simulated_vr.VrMotionSpawnHelper;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3dc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Free VR impulses on a demo sub-level this client has no control info for. */
class VrFreeImpulseTest {
    /**
     * Current x of controllers 0 and 1; both start at 2.0, where controller 1 is placed before
     * pairing.
     */
    private final double[] handX = {2.0, 2.0};
    private SimulatedVrExample game;

    @BeforeEach
    void start() {
        this.game = SimulatedVrExample.start();
    }

    @AfterEach
    void stop() {
        this.game.run("vr off");
        this.game.stop();
    }

    /**
     * Reads the first sub-level in the level's container, which here is the spawned demo.
     */
    private Vector3dc position() {
        final SubLevel sub = SubLevelContainer.getContainer(this.game.level).getAllSubLevels().iterator().next();
        return sub.logicalPose().position();
    }

    /** Moves a controller along +x by the steps, one tick (40 ms apart) each; returns the next tick's x motion. */
    private double drive(final int hand, final double... steps) throws InterruptedException {
        // Each step adds to the hand's x and ticks once, and the 40 ms sleep spaces the samples in
        // wall-clock time.
        for (final double step : steps) {
            this.handX[hand] += step;
            SimulatedVrExample.DEVICE.setController(hand, new Vec3(this.handX[hand], 65.0, 2.0), 0f, 0f, 0f);
            this.game.tick(1);
            Thread.sleep(40);
        }
        // The motion is measured over one extra tick after the last step.
        final double before = position().x();
        this.game.tick(1);
        return position().x() - before;
    }

    @Test
    void pairedRightControllerPushesByItsVelocityChange() throws InterruptedException {
        SimulatedVrExample.DEVICE.setLeftHanded(false);
        assertNull(VrMotionSpawnHelper.spawnDemoAssembled(this.game.level, new BlockPos(0, 64, 4)));
        this.game.run("vr on");
        SimulatedVrExample.DEVICE.setController(1, new Vec3(2.0, 65.0, 2.0), 0f, 0f, 0f);
        assertEquals(List.of("[chat] VR controller pairing enabled"), this.game.run("/svr pair"));
        assertTrue(VrClientVelocityPairing.isPaired());

        // Controller 0 with doubling steps yields no motion, and x stays at the demo's starting
        // 0.5.
        assertEquals(0.0, drive(0, 0.01, 0.02, 0.04, 0.08, 0.16, 0.32));
        assertEquals(0.5, position().x(), 1e-9);
        // The same doubling steps on controller 1 move the demo along +x while y and z stay at
        // 64.5 and 4.5.
        final double speedingUp = drive(1, 0.01, 0.02, 0.04, 0.08, 0.16, 0.32);
        assertTrue(speedingUp > 0.0, "moves along the hand");
        assertEquals(64.5, position().y(), 1e-6);
        assertEquals(4.5, position().z(), 1e-6);
        // Steps that halve each time must give less motion than the doubling ones.
        assertTrue(drive(1, 0.32, 0.16, 0.08, 0.04, 0.02, 0.01) < speedingUp, "slowing hand slows it");
    }
}
