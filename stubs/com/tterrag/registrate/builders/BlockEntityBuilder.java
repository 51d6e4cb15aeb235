// Stand-in for Registrate: builds a block entity type from a factory and its valid blocks.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The type is made at {@link #register()}; {@code P} is the owner the chain came from. */
public class BlockEntityBuilder<T extends BlockEntity, P> {
    private final BlockEntityFactory<T> factory;
    private final List<NonNullSupplier<? extends Block>> validBlocks = new ArrayList<>();

    public BlockEntityBuilder(BlockEntityFactory<T> factory) {
        this.factory = factory;
    }

    public BlockEntityBuilder<T, P> validBlock(NonNullSupplier<? extends Block> block) {
        this.validBlocks.add(block);
        return this;
    }

    /** Makes the type; its block entities are made by the factory with the type itself. */
    public BlockEntityEntry<T> register() {
        Set<Block> blocks = new HashSet<>();
        for (NonNullSupplier<? extends Block> block : this.validBlocks) {
            blocks.add(block.get());
        }
        AtomicReference<BlockEntityType<T>> type = new AtomicReference<>();
        BlockEntityType.BlockEntitySupplier<T> supplier = (pos, state) -> this.factory.create(type.get(), pos, state);
        type.set(new BlockEntityType<>(supplier, blocks));
        return new BlockEntityEntry<>(type.get());
    }

    /** Makes a block entity of a type at a position. */
    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
