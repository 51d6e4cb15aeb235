package dev.simulated_team.simulated_vr.content.blocks.vr_motion;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Item of the VR motion block; a control handle link travels in its block entity data.
 */
public class VrMotionBlockItem extends BlockItem {
    public VrMotionBlockItem(final Block block, final Item.Properties properties) {
        super(block, properties);
    }
}
