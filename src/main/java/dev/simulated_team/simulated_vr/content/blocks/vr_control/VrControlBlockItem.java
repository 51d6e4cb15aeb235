/*
 * Item for the VR control block; it passes its block and properties straight to BlockItem and adds
 * nothing.
 */
package dev.simulated_team.simulated_vr.content.blocks.vr_control;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Item of the VR control handle.
 */
public class VrControlBlockItem extends BlockItem {
    public VrControlBlockItem(final Block block, final Item.Properties properties) {
        super(block, properties);
    }
}
