/*
 * Tests linking motion blocks to a control handle through the item, and the control cubes those
 * links draw. The first test follows one link from use and place to assembly, driving by a VR hand
 * and breaking the block. The second spreads five links over two handles, checks that a fourth
 * link on one handle is refused, and matches the drawn cube corners against VrControlCubeLayout.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated_vr.VrClientHandleState;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.util.VrControlCubeLayout;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Linking VR motion blocks to a control handle with the item, and the cubes the links draw. */
class VrControlBlockLinkTest {
    private static final BlockPos HANDLE = new BlockPos(3, 64, 0);

    private final SimulatedVrExample game = SimulatedVrExample.start();

    @AfterEach
    void stop() {
        this.game.stop();
    }

    @Test
    void linkPlaceAssembleDriveAndBreak() {
        this.game.run("give vr_control_block");
        this.game.run("place 3 64 0");
        // The stack of two is split by the use: the held stack keeps one item with the glint
        // override set, and the other item moves to inventory slot 1.
        this.game.run("give vr_motion_block 2");
        assertTrue(this.game.run("use 3 64 0").contains("[action bar] Linked VR motion block to control handle"));
        final ItemStack held = this.game.player.getItemInHand(InteractionHand.MAIN_HAND);
        assertEquals(1, held.getCount());
        assertEquals(Boolean.TRUE, held.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        assertEquals(1, this.game.player.getInventory().items.get(1).getCount());
        assertTrue(this.game.run("use 3 64 0")
                .contains("[action bar] VR motion block is already linked to this control handle"));

        // Placing the linked item makes the link active, and one control cube is drawn.
        this.game.run("place 6 64 0");
        this.game.run("tick");
        final VrControlBlockEntity handle = (VrControlBlockEntity) this.game.level.getBlockEntity(HANDLE);
        assertEquals(1, handle.getActiveLinks().size());
        assertEquals(1, drawn().size());

        // Assembling the motion block turns it into a sub-level, and the handle's link picks up
        // that sub-level's id.
        this.game.run("assemble 6 64 0");
        this.game.run("tick");
        final SubLevel sub = SubLevelContainer.getContainer(this.game.level).getAllSubLevels().iterator().next();
        assertEquals(sub.getUniqueId(), handle.getActiveLinks().get(0).motionSublevelId());

        this.game.run("vr on");
        // The hand sits one block above the handle at its block centre and binds to it. Moving the
        // hand 0.2 in x brings the sub-level from about 6.5 to 7.3, the same 0.8 of travel that
        // the demo drive test shows.
        this.game.run("hand 0 3.5 65.0 0.5");
        this.game.run("tick 8");
        assertEquals(HANDLE, VrClientHandleState.boundControlPos(0));
        this.game.run("hand 0 3.7 65.0 0.5");
        this.game.run("tick 60");
        assertEquals(7.3, sub.logicalPose().position().x(), 0.05);

        // Breaking the motion block removes its active link and its drawn cube.
        this.game.run("break 6 64 0");
        this.game.run("tick");
        assertTrue(handle.getActiveLinks().isEmpty());
        assertTrue(drawn().isEmpty());
    }

    @Test
    void fourthLinkRefusedAndCubesLaidOutByCount() {
        this.game.run("vr off");
        // Items 0 and 1 are linked to the handle at 3, and items 2 to 4 to the handle at -3. Each
        // is placed at x + i, z 5, so every block gets its own position.
        final BlockPos other = new BlockPos(-3, 64, 0);
        this.game.run("give vr_control_block");
        this.game.run("place 3 64 0");
        this.game.run("give vr_control_block");
        this.game.run("place -3 64 0");
        for (int i = 0; i < 5; i++) {
            final int x = i < 2 ? 3 : -3;
            this.game.run("give vr_motion_block");
            this.game.run("use " + x + " 64 0");
            this.game.run("place " + (x + i) + " 64 5");
        }
        this.game.run("give vr_motion_block");
        // The handle at -3 already has three links, so the sixth item is refused and keeps no link
        // data.
        assertTrue(this.game.run("use -3 64 0")
                .contains("[action bar] This VR control handle already has 3 linked motion blocks"));
        assertNull(VrMotionLinkData.read(this.game.player.getItemInHand(InteractionHand.MAIN_HAND)));

        this.game.run("tick");
        final List<Vec3> expected = new ArrayList<>();
        // Each expected lower corner is the cube centre minus half a block. The handle at 3 lays
        // out 2 cubes, indices 0 and 1, and the other handle lays out 3, indices 0 to 2.
        for (int i = 0; i < 5; i++) {
            expected.add(VrControlCubeLayout.worldCenter(i < 2 ? HANDLE : other, i < 2 ? i : i - 2, i < 2 ? 2 : 3)
                    .subtract(new Vec3(0.5, 0.5, 0.5)));
        }
        final List<BlockRenderDispatcher.Drawn> drawn = drawn();
        assertEquals(5, drawn.size());
        for (final Vec3 corner : expected) {
            // Corners are matched in any order, within 1e-4.
            assertTrue(drawn.stream().anyMatch(d -> d.origin().distanceTo(corner) < 1.0e-4), corner::toString);
        }
    }

    /**
     * Returns the list of blocks the test block renderer has drawn.
     */
    private static List<BlockRenderDispatcher.Drawn> drawn() {
        return Minecraft.getInstance().getBlockRenderer().drawn;
    }
}
