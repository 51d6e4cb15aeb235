/*
 * Checks that control sessions are scoped by dimension and that the nearest bindable control cube
 * is chosen by distance to a point within a radius. A session made in a second level with the
 * nether key is found there by its key or its control position, and is not found in the overworld.
 * Removal only acts on the level it is given. Two demos spawned three blocks apart supply the
 * cubes for the distance cases.
 */
package dev.simulated_team.simulated_vr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.simulated_team.simulated_vr.example.SimulatedVrExample;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Session lookups by key and dimension, and the nearest bindable control cube. */
class VrControlSessionsLookupTest {
    /**
     * Each test works on its own game instance, started before the test and stopped after it.
     */
    private SimulatedVrExample game;

    @BeforeEach
    void start() {
        this.game = SimulatedVrExample.start();
    }

    @AfterEach
    void stop() {
        this.game.stop();
    }

    @Test
    void lookupsRespectTheDimension() {
        // A second ServerLevel on the same server under the nether key, so one block position and
        // one key can be checked against two dimensions.
        final ServerLevel nether = new ServerLevel(this.game.server,
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:the_nether")));
        final BlockPos pos = new BlockPos(1, 2, 3);
        // The same position is passed both as the session's block position and as its control
        // position. The UUID is a fixed value, so the key is fully determined by the inputs.
        final VrControlSessions.Session session = VrControlSessions.createOrUpdate(nether, pos, new UUID(0L, 9L), pos);
        final VrControlSessions.Key key = session.key();
        assertSame(session, VrControlSessions.get(nether, key));
        assertSame(session, VrControlSessions.get(nether, pos));
        assertNull(VrControlSessions.get(this.game.level, key));
        assertNull(VrControlSessions.get(this.game.level, pos));
        // A removal through the overworld level does not touch the nether session, even though the
        // key is identical.
        VrControlSessions.remove(this.game.level, key);
        assertNotNull(VrControlSessions.get(nether, key));
        VrControlSessions.remove(nether, key);
        assertNull(VrControlSessions.get(nether, key));
    }

    @Test
    void findNearestBindablePicksTheNearestInRange() {
        // Both spawns are expected to return null. Each demo's control cube then sits one block
        // below its spawn position, as the lookups at y 63 show.
        assertNull(VrMotionSpawnHelper.spawnDemoAssembled(this.game.level, new BlockPos(0, 64, 4)));
        assertNull(VrMotionSpawnHelper.spawnDemoAssembled(this.game.level, new BlockPos(3, 64, 4)));
        final VrControlSessions.Session near = VrControlSessions.get(this.game.level, new BlockPos(0, 63, 4));
        final Vec3 anchor = VrControlSessions.getControlAnchorWorld(this.game.level, near);
        // The two control cubes are 3 blocks apart in x. At anchor +1 the near cube is 1 away and
        // the far one 2, so the near one wins. At +2 the distances flip to 2 and 1. At +1.5 both
        // are 1.5 away, which is outside the 1.4 radius, so nothing is found.
        assertEquals(new BlockPos(0, 63, 4), VrControlSessions.findNearestBindable(this.game.level,
                anchor.add(1.0, 0.0, 0.0), 2.5).controlPos());
        assertEquals(new BlockPos(3, 63, 4), VrControlSessions.findNearestBindable(this.game.level,
                anchor.add(2.0, 0.0, 0.0), 2.5).controlPos());
        assertNull(VrControlSessions.findNearestBindable(this.game.level, anchor.add(1.5, 0.0, 0.0), 1.4));
    }
}
