/*
 * Sets a beam distance for the overworld before the game starts, then checks login, logout and
 * shutdown. After login the client has the distance, and removing the player from the player list
 * clears its binding. Stopping the server clears the control session and the demo sub-level id.
 */
package dev.simulated_team.simulated_vr.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.simulated_team.simulated_vr.VrClientControlBeamSettings;
import dev.simulated_team.simulated_vr.VrControlServerState;
import dev.simulated_team.simulated_vr.VrControlSessions;
import dev.simulated_team.simulated_vr.VrMotionDemo;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Login sends the beam distance, logout unbinds the player, and a stopped server drops all bindings. */
class SimulatedVrServerEventsTest {
    @Test
    void loginSendsBeamLogoutUnbindsAndStopClearsBindings() {
        // Set before start() so the value is already in place when the player logs in.
        VrMotionDemo.setControlBeamDistance(Level.OVERWORLD, 7.0);
        final SimulatedVrExample game = SimulatedVrExample.start();
        assertEquals(7.0, VrClientControlBeamSettings.getBeamDistance());
        game.run("/svr spawn_motion_demo");
        // Turning VR on, holding hand 0 at (0.5, 64.0, 4.5) and ticking 8 times leaves the player
        // bound, as the next assertion checks.
        game.run("vr on");
        game.run("hand 0 0.5 64.0 4.5");
        game.run("tick 8");
        assertTrue(VrControlServerState.isBound(game.player));
        // Removing the player from the player list takes the logout path.
        game.server.getPlayerList().remove(game.player);
        assertFalse(VrControlServerState.isBound(game.player));

        // The demo's control block position, where a session exists after binding and must be gone
        // once the game has stopped.
        final BlockPos control = new BlockPos(0, 63, 4);
        assertNotNull(VrControlSessions.get(game.level, control));
        game.stop();
        assertNull(VrControlSessions.get(game.level, control));
        assertNull(VrMotionDemo.getDemoSublevelId(Level.OVERWORLD));
    }
}
