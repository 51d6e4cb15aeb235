/*
 * Checks the saved form of a motion block's link. Writing it to an item stack keeps the stack's
 * other block-entity data, adds the block id and a glint override, and reads back equal. A link
 * with a null third component round-trips through a tag. A tag missing any one of the three keys,
 * or holding an unparsable dimension, reads as null.
 */
package dev.simulated_team.simulated_vr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.simulated_team.simulated_vr.index.SimulatedVrBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The saved form of a motion block's link, on item stacks and in tags. */
class VrMotionLinkDataTest {
    private static final BlockPos POS = new BlockPos(1, -2, 3);

    @Test
    void stackRoundTripKeepsOtherDataAndGlints() {
        final ItemStack stack = new ItemStack(SimulatedVrBlocks.VR_MOTION.asItem(), 1);
        // A fresh stack carries no link.
        assertNull(VrMotionLinkData.read(stack));
        final CompoundTag other = new CompoundTag();
        other.putInt("Other", 7);
        // This "Other" entry must survive writeToStack.
        CustomData.set(DataComponents.BLOCK_ENTITY_DATA, stack, other);
        final VrMotionLinkData link = VrMotionLinkData.create(Level.OVERWORLD, UUID.randomUUID(), POS);
        link.writeToStack(stack);

        assertEquals(link, VrMotionLinkData.read(stack));
        assertEquals(Boolean.TRUE, stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        final CompoundTag tag = stack.get(DataComponents.BLOCK_ENTITY_DATA).copyTag();
        assertEquals(7, tag.getInt("Other"));
        // The stack's block-entity data also carries the block's registry id.
        assertEquals("simulated_vr:vr_motion_block", tag.getString("id"));

        // Built directly with null in its third component and written over the tag copied from the
        // stack, then read back equal.
        final VrMotionLinkData worldLink = new VrMotionLinkData(link.linkId(), Level.OVERWORLD, null, POS);
        worldLink.write(tag);
        assertEquals(worldLink, VrMotionLinkData.read(tag));
    }

    @Test
    void missingKeysOrBadDimensionReadAsNull() {
        // Each key is removed in turn from a freshly written tag.
        for (final String key : List.of("VrLinkId", "VrControlDimension", "VrControlPos")) {
            final CompoundTag tag = written();
            tag.remove(key);
            assertNull(VrMotionLinkData.read(tag), key);
        }
        final CompoundTag tag = written();
        // A string that is not a valid resource location reads as no link.
        tag.putString("VrControlDimension", "Not A:Dimension!");
        assertNull(VrMotionLinkData.read(tag));
    }

    private static CompoundTag written() {
        final CompoundTag tag = new CompoundTag();
        // Written with a null UUID; read() still succeeds on the full tag, since only removing a
        // key makes it fail.
        VrMotionLinkData.create(Level.OVERWORLD, null, POS).write(tag);
        return tag;
    }
}
