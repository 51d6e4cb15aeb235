// Stand-in for Registrate: a registered block and its item.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntry<T extends Block> implements NonNullSupplier<T> {
    private final String name;
    private final T block;
    private final @Nullable Item item;

    public BlockEntry(String name, T block, @Nullable Item item) {
        this.name = name;
        this.block = block;
        this.item = item;
    }

    @Override
    public T get() {
        return this.block;
    }

    public BlockState getDefaultState() {
        return this.block.defaultBlockState();
    }

    /** The block's item. */
    public Item asItem() {
        // Without an item this stub throws, unlike Registrate, whose entry asks the block itself
        // for its item.
        if (this.item == null) {
            throw new IllegalStateException("Block " + this.name + " has no item");
        }
        return this.item;
    }
}
