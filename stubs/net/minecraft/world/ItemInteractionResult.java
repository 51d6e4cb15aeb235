// Stand-in for Minecraft: the outcome of using an item on a block.
package net.minecraft.world;

/** Result of {@code useItemOn}. */
public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION
}
