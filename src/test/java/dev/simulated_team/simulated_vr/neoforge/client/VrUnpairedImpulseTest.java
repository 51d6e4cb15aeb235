/*
 * Spawns the assembled demo without pairing and turns VR on. It moves controller 1 by 0.05 along
 * +x each tick for 12 ticks, 40 ms apart. It then checks that the demo sub-level moved past its
 * starting x of 0.5 while y and z stayed put.
 */
package dev.simulated_team.simulated_vr.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.simulated_team.simulated_vr.VrClientVelocityPairing;
import dev.simulated_team.simulated_vr.VrMotionSpawnHelper;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

/** Without pairing, a moving right-hand controller pushes a demo sub-level this client has no control info for. */
class VrUnpairedImpulseTest {
    @Test
    void movingRightControllerPushesTheDemo() throws InterruptedException {
        final SimulatedVrExample game = SimulatedVrExample.start();
        assertNull(VrMotionSpawnHelper.spawnDemoAssembled(game.level, new BlockPos(0, 64, 4)));
        // Pairing is off, which is the case under test.
        assertFalse(VrClientVelocityPairing.isPaired());
        game.run("vr on");
        // i runs from 0 to 11, so the hand goes from x 2.0 to 2.55 at a steady 0.05 per tick.
        for (int i = 0; i < 12; i++) {
            SimulatedVrExample.DEVICE.setController(1, new Vec3(2.0 + 0.05 * i, 65.0, 2.0), 0f, 0f, 0f);
            game.tick(1);
            Thread.sleep(40);
        }
        final Vector3dc p = SubLevelContainer.getContainer(game.level).getAllSubLevels().iterator().next()
                .logicalPose().position();
        // Only the direction of motion is checked, not the distance.
        assertTrue(p.x() > 0.5, "moves along the hand");
        assertEquals(64.5, p.y(), 1e-6);
        assertEquals(4.5, p.z(), 1e-6);
        game.run("vr off");
        game.stop();
    }
}
