// Stand-in for Create: a block that owns a block entity of one type and ticks it.
package com.simibubi.create.foundation.block;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface IBE<T extends BlockEntity> extends EntityBlock {
    Class<T> getBlockEntityClass();

    BlockEntityType<? extends T> getBlockEntityType();

    @Override
    default @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.getBlockEntityType().create(pos, state);
    }

    /** Ticks smart block entities. */
    @Override
    default <S extends BlockEntity> @Nullable BlockEntityTicker<S> getTicker(Level level, BlockState state,
                                                                             BlockEntityType<S> type) {
        return (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof SmartBlockEntity smart) {
                smart.tick();
            }
        };
    }

    /** Removes the block entity when the block at {@code pos} changes to another block. */
    static void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) != null) {
            level.removeBlockEntity(pos);
        }
    }
}
