// Stand-in for Minecraft: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** An item that places its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Places the block at {@code pos} if that position can be replaced, loads the stack's block entity data into the
     * new block entity, and uses up one item.
     */
    public boolean place(Level level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty() || !level.getBlockState(pos).canBeReplaced()) {
            return false;
        }
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (data != null && blockEntity != null) {
            blockEntity.loadWithComponents(data.copyTag(), null);
            blockEntity.setChanged();
        }
        stack.shrink(1);
        return true;
    }
}
