/*
 * Checks control sessions whose handle has been assembled into a sub-level. It builds the handle,
 * turns it into a sub-level and links a motion block to it. It then moves and rotates the
 * sub-level's logical pose directly. The world-space control anchor must follow that pose, the
 * anchor must find the link again, and a key that names an unknown sub-level must give no anchor.
 */
package dev.simulated_team.simulated_vr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Control sessions whose handle sits inside a sub-level. */
class VrControlSessionsSubLevelTest {
    /**
     * JUnit makes a new test instance for each test method, so this initializer starts a fresh
     * game per test.
     */
    private final SimulatedVrExample game = SimulatedVrExample.start();

    @AfterEach
    void stop() {
        this.game.stop();
    }

    @Test
    void anchorOfHandleInSubLevelFollowsItsPose() {
        // The handle is placed and assembled first. The motion item is then linked by using it on
        // the handle's position and placed at 6 64 0, and one tick lets the link settle.
        for (final String line : List.of("give vr_control_block", "place 3 64 0", "assemble 3 64 0",
                "give vr_motion_block", "use 3 64 0", "place 6 64 0", "tick")) {
            this.game.run(line);
        }
        final SubLevel sub = SubLevelContainer.getContainer(this.game.level).getAllSubLevels().iterator().next();
        final VrMotionLinkData link =
                ((VrMotionBlockEntity) this.game.level.getBlockEntity(new BlockPos(6, 64, 0))).getMotionLink();
        // The handle was assembled before linking, so the link records the id of the sub-level
        // that now carries it.
        assertEquals(sub.getUniqueId(), link.controlSublevelId());

        sub.logicalPose().position().set(10.0, 70.0, 10.0);
        // A quarter turn about X maps local +y onto world +z. The expected anchor 0.5 along +z
        // from the pose position therefore matches a control offset of 0.5 along the handle's
        // local +y.
        sub.logicalPose().orientation().identity().rotateX(Math.PI / 2.0);
        final VrControlSessions.Key key =
                new VrControlSessions.Key(link.controlDimension(), sub.getUniqueId(), link.controlPos(), link.linkId());
        final Vec3 anchor = VrControlSessions.getControlAnchorWorld(this.game.level, key);
        assertEquals(0.0, anchor.distanceTo(new Vec3(10.0, 70.0, 10.5)), 1.0e-9);
        // The radius of 0.15 only admits a cube whose anchor lies almost exactly at the computed
        // point.
        assertEquals(link.linkId(), VrControlSessions.findNearestBindable(this.game.level, anchor, 0.15).linkId());

        // A random sub-level id matches no sub-level, so no anchor can be computed and null is
        // expected.
        assertNull(VrControlSessions.getControlAnchorWorld(this.game.level,
                new VrControlSessions.Key(link.controlDimension(), UUID.randomUUID(), link.controlPos(), link.linkId())));
    }
}
