/*
 * Runs the /svr commands through the example game and checks both their chat replies and the state
 * they change. The cases cover spawning the motion demo relative to the player, its links,
 * sessions and client info, and its refusals. They also cover querying and setting strength,
 * radius, ratio and beam distance, including rejected out-of-range values, and unbinding a bound
 * VR hand.
 */
package dev.simulated_team.simulated_vr.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;
import dev.simulated_team.simulated_vr.VrClientDemoControlInfo;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.content.blocks.vr_control.VrControlBlockEntity;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3dc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /svr commands: demo spawn, tuning and unbinding. */
class SimulatedVrCommandsTest {
    /**
     * The demo's control cube position when spawned from the player's starting position.
     */
    private static final BlockPos CONTROL = new BlockPos(0, 63, 4);
    private SimulatedVrExample game;

    @BeforeEach
    void start() {
        this.game = SimulatedVrExample.start();
    }

    @AfterEach
    void stop() {
        // The headset flag is on the shared static DEVICE, so it is turned off before the game
        // stops.
        SimulatedVrExample.DEVICE.setHeadsetOn(false);
        this.game.stop();
    }

    /**
     * Switches VR on, holds controller 0 at the demo cube for 8 ticks, and requires a bind.
     */
    private void bindHand() {
        this.game.run("vr on");
        this.game.run("hand 0 0.5 64.0 4.5");
        this.game.run("tick 8");
        assertTrue(VrClientHandleState.isHandleBound(0));
    }

    @Test
    void spawnMotionDemoAssemblesAndLinks() {
        assertEquals(List.of("[chat] VR motion demo assembled. Tune with /svr control_radius, control_ratio, strength."),
                this.game.run("/svr spawn_motion_demo"));
        final List<SubLevel> subs = List.copyOf(SubLevelContainer.getContainer(this.game.level).getAllSubLevels());
        assertEquals(1, subs.size());
        // The new sub-level is centred at (0.5, 64.5, 4.5), and the handle's first active link
        // points to it.
        final Vector3dc p = subs.get(0).logicalPose().position();
        assertEquals(0.5, p.x(), 1e-9);
        assertEquals(64.5, p.y(), 1e-9);
        assertEquals(4.5, p.z(), 1e-9);
        final VrControlBlockEntity cbe = (VrControlBlockEntity) this.game.level.getBlockEntity(CONTROL);
        assertEquals(subs.get(0).getUniqueId(), cbe.getActiveLinks().get(0).motionSublevelId());
        assertNotNull(VrControlSessions.get(this.game.level, CONTROL));
        // The client's demo info mirrors the sub-level id and the control position.
        assertEquals(subs.get(0).getUniqueId(), VrClientDemoControlInfo.sublevelId());
        assertEquals(CONTROL, VrClientDemoControlInfo.localPos());

        this.bindHand();
        // A second spawn at the same place is refused, and the console is told the command is for
        // players only.
        assertEquals(List.of("[chat] Target position is not empty"), this.game.run("/svr spawn_motion_demo"));
        assertEquals(List.of("[console] Player only"), this.game.run("console svr spawn_motion_demo"));
        // With the player at x 10.5 the control cube lands at (10, 63, 4). This spawn also drops
        // the existing hand bind.
        this.game.player.setPos(10.5, 64.0, 0.5);
        this.game.run("/svr spawn_motion_demo");
        assertFalse(VrClientHandleState.isHandleBound());
        assertEquals(new BlockPos(10, 63, 4), VrClientDemoControlInfo.localPos());
    }

    @Test
    void tuningCommandsQueryAndSet() {
        // The default strength of 30 gives 10^(30/25) ≈ 15.8 of supported mass, matching the curve
        // in VrMotionDemo.
        assertEquals(List.of("[chat] Control strength: 30 (0-100). Supports about 15.8 block-mass; "
                + "0 is self-only, 100 is near-invincible. /svr strength <0-100>"), this.game.run("/svr strength"));
        assertEquals(List.of("[chat] Set control strength to 50 (supports about 100 block-mass)"),
                this.game.run("/svr strength 50"));
        assertEquals(List.of("[chat] Set control cube travel radius to 3.0 blocks"), this.game.run("/svr control_radius 3"));
        assertTrue(this.game.run("/svr control_radius").get(0).startsWith("[chat] Control cube radius: 3.0 blocks."));
        // control_scale is accepted and replies as a change to the control ratio.
        assertEquals(List.of("[chat] Set control ratio to 2.0"), this.game.run("/svr control_scale 2"));
        assertTrue(this.game.run("/svr control_ratio").get(0).startsWith("[chat] Control ratio: 2.0. "));
        assertEquals(List.of("[chat] Set control beam distance to 6.0 blocks"), this.game.run("/svr beam_distance 6"));
        // The beam distance also reaches the client's beam settings.
        assertEquals(6.0, VrClientControlBeamSettings.getBeamDistance());
        assertTrue(this.game.run("/svr beam_distance").get(0).startsWith("[chat] Control beam distance: 6.0 blocks."));

        // Each value lies outside the command's range: strength over 100, radius under 0.05, a
        // ratio of 600, and a beam over 64. None of them produces a Set reply, and the values set
        // earlier remain.
        for (final String line : List.of("/svr strength 150", "/svr control_radius 0.01", "/svr control_ratio 600",
                "/svr beam_distance 65")) {
            assertFalse(this.game.run(line).get(0).startsWith("[chat] Set "), line);
        }
        assertEquals(50, VrMotionDemo.getControlStrength(Level.OVERWORLD));
        assertEquals(3.0, VrMotionDemo.getMaxBindLineLength(Level.OVERWORLD));
        assertEquals(2.0, VrMotionDemo.getControlPositionScale(Level.OVERWORLD));
        assertEquals(6.0, VrMotionDemo.getControlBeamDistance(Level.OVERWORLD));
    }

    @Test
    void unbindVrHandle() {
        // Without a bind the command only reports that the player is not bound. After binding, it
        // clears the bind on both server and client.
        assertEquals(List.of("[chat] You are not bound to the VR control cube"), this.game.run("/svr unbind_vr_handle"));
        this.game.run("/svr spawn_motion_demo");
        this.bindHand();
        assertEquals(List.of("[chat] VR control cube unbound"), this.game.run("/svr unbind_vr_handle"));
        assertFalse(VrControlServerState.isBound(this.game.player));
        assertFalse(VrClientHandleState.isHandleBound());
    }
}
