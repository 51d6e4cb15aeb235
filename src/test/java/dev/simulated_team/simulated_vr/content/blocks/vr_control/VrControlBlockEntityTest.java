/*
 * Checks the control handle block entity's link slots and the saved form of the handle and motion
 * block entities. One test links two motion items in a live game, places one of them and reloads
 * both entities through save and load. Another feeds hand-built tags, including an older
 * single-link form. A third works on a detached handle to check slot limits, activation and
 * deactivation rules.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.simulated_team.simulated_vr.content.blocks.vr_motion.VrMotionBlockEntity;
import dev.simulated_team.simulated_vr.example.SimulatedVrExample;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlockEntityTypes;
import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;
import dev.simulated_team.simulated_vr.util.VrMotionLinkData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The control handle's link slots and the saved form of handle and motion block. */
class VrControlBlockEntityTest {
    /**
     * HANDLE is where the handle is placed, and MOTION is where the linked motion block goes.
     */
    private static final BlockPos HANDLE = new BlockPos(3, 64, 0);
    private static final BlockPos MOTION = new BlockPos(6, 64, 0);

    private final SimulatedVrExample game = SimulatedVrExample.start();

    @AfterEach
    void stop() {
        this.game.stop();
    }

    @Test
    void linksAndAnchorModeSurviveSaveAndLoad() {
        // Two motion items are linked to the handle, but only the first is placed. This gives two
        // link slots with one of them active.
        for (final String line : List.of("give vr_control_block", "place 3 64 0", "give vr_motion_block",
                "use 3 64 0", "place 6 64 0", "give vr_motion_block", "use 3 64 0", "tick")) {
            this.game.run(line);
        }
        final VrControlBlockEntity handle = (VrControlBlockEntity) this.game.level.getBlockEntity(HANDLE);
        final VrMotionBlockEntity motion = (VrMotionBlockEntity) this.game.level.getBlockEntity(MOTION);
        ((ScrollValueBehaviour) motion.getAllBehaviours().iterator().next())
                .setValue(VrMotionBlockEntity.ControlAnchorMode.UNLOCKED.ordinal());

        // Before reloading, the motion block's first behaviour, a scroll value, is set to the
        // UNLOCKED anchor mode so the test can check that the mode is saved. A reloaded handle
        // keeps both slots, and its active list equals the original's.
        final VrControlBlockEntity handleCopy = reload(handle);
        assertEquals(2, handleCopy.getLinkCount());
        assertEquals(1, handle.getActiveLinks().size());
        assertEquals(handle.getActiveLinks(), handleCopy.getActiveLinks());
        final VrMotionBlockEntity motionCopy = reload(motion);
        // The reloaded motion block's link matches the original's and carries the same link id as
        // the handle's active link.
        assertEquals(motion.getMotionLink(), motionCopy.getMotionLink());
        assertEquals(handle.getActiveLinks().get(0).linkId(), motionCopy.getMotionLink().linkId());
        assertFalse(motionCopy.isControlAnchorLocked());
    }

    @Test
    void readsLegacyFormAndCapsSavedList() {
        // In the older form, a MotionSublevel UUID and a packed MotionBlockPos are read as one
        // active link under LEGACY_LINK_ID.
        final UUID sub = UUID.randomUUID();
        final CompoundTag legacy = new CompoundTag();
        legacy.putUUID("MotionSublevel", sub);
        legacy.putLong("MotionBlockPos", MOTION.asLong());
        final VrControlBlockEntity handle = newHandle();
        handle.loadWithComponents(legacy, null);
        assertEquals(List.of(new VrControlBlockEntity.ActiveLink(VrMotionLinkData.LEGACY_LINK_ID, sub, MOTION)),
                handle.getActiveLinks());
        // Saving and reloading keeps the sub-level id that was read from the older form.
        assertEquals(sub, reload(handle).getLinkedMotionSublevelId());

        legacy.remove("MotionBlockPos");
        // Without MotionBlockPos, the older form yields no link. The earlier link is gone too, so
        // loading replaces the handle's previous slots.
        handle.loadWithComponents(legacy, null);
        assertEquals(0, handle.getLinkCount());

        // The list holds five entries, one empty and four with only a LinkId. After loading there
        // are 3 slots and none of them is active.
        final ListTag list = new ListTag();
        list.add(new CompoundTag());
        for (int i = 0; i < 4; i++) {
            final CompoundTag entry = new CompoundTag();
            entry.putUUID("LinkId", UUID.randomUUID());
            list.add(entry);
        }
        final CompoundTag tag = new CompoundTag();
        tag.put("LinkedMotionBlocks", list);
        handle.loadWithComponents(tag, null);
        assertEquals(3, handle.getLinkCount());
        assertEquals(0, handle.getActiveLinkCount());
    }

    @Test
    void slotRules() {
        final VrControlBlockEntity handle = newHandle();
        final UUID a = UUID.randomUUID();
        final UUID b = UUID.randomUUID();
        final UUID c = UUID.randomUUID();
        final UUID d = UUID.randomUUID();
        // Re-adding a returns true without taking a slot. Once three distinct ids fill the handle,
        // d is refused by addLink and activateLink, and capacity is reported only for an id that
        // already has a slot.
        assertTrue(handle.addLink(a) && handle.addLink(b) && handle.addLink(c) && handle.addLink(a));
        assertFalse(handle.addLink(d));
        assertFalse(handle.activateLink(d, null, MOTION));
        assertFalse(handle.hasLinkCapacityFor(d));
        assertTrue(handle.hasLinkCapacityFor(a));
        assertEquals(3, handle.getLinkCount());

        // The first removal of a succeeds and the second finds nothing to remove.
        assertTrue(handle.removeLink(a));
        assertFalse(handle.removeLink(a));
        // The freed slot lets d be activated without addLink. c is activated with another
        // sub-level id and position.
        assertTrue(handle.activateLink(d, null, MOTION));
        final BlockPos other = HANDLE;
        assertTrue(handle.activateLink(c, UUID.randomUUID(), other));
        assertEquals(3, handle.getLinkCount());
        // The active indices follow slot order, not activation order: c was added before d, so c
        // comes first even though it was activated second. b has a slot but is not active, so it
        // gives -1.
        assertEquals(-1, handle.getActiveLinkIndex(b));
        assertEquals(0, handle.getActiveLinkIndex(c));
        assertEquals(1, handle.getActiveLinkIndex(d));
        assertEquals(2, handle.getActiveLinkCount());

        // A deactivation whose position does not match leaves c active. With the matching position
        // c leaves the active list and d moves to index 0, while all 3 slots stay.
        handle.deactivateLink(c, MOTION);
        assertEquals(2, handle.getActiveLinkCount());
        handle.deactivateLink(c, other);
        assertNull(handle.getActiveLink(c));
        assertEquals(0, handle.getActiveLinkIndex(d));
        assertEquals(1, handle.getActiveLinkCount());
        assertEquals(3, handle.getLinkCount());
    }

    /**
     * Builds a handle entity straight from its type, at HANDLE, without placing it in a level.
     */
    private static VrControlBlockEntity newHandle() {
        return SimulatedVrBlockEntityTypes.VR_CONTROL.get().create(HANDLE, SimulatedVrBlocks.VR_CONTROL.getDefaultState());
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> T reload(final T blockEntity) {
        final T copy = (T) blockEntity.getType().create(blockEntity.getBlockPos(), blockEntity.getBlockState());
        copy.loadWithComponents(blockEntity.saveWithoutMetadata(null), null);
        return copy;
    }
}
