// Stand-in for Minecraft: a block state (one per block here, as no block has state properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

/** The state of a block; forwards to its block's behaviour. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean canBeReplaced() {
        return block.properties().replaceable();
    }

    /** Uses {@code stack} on this block at the hit position. */
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return block.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    /** This state at {@code pos} was replaced by {@code newState}. */
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        block.onRemove(this, level, pos, newState, isMoving);
    }
}
