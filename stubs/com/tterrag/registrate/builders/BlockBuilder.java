// Stand-in for Registrate: builds a block (and its item) from a factory and properties.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullBiFunction;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.jetbrains.annotations.Nullable;

/** The block and item are made at {@link #register()}; {@code P} is the owner the chain came from. */
public class BlockBuilder<T extends Block, P> {
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private @Nullable NonNullSupplier<? extends Block> initialProperties;
    private NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> properties = p -> p;
    private @Nullable NonNullBiFunction<? super T, Item.Properties, ? extends Item> itemFactory;

    public BlockBuilder(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** Starts from a copy of that block's properties. */
    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        this.initialProperties = block;
        return this;
    }

    /** Changes the properties (after any earlier changes). */
    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> change) {
        NonNullFunction<BlockBehaviour.Properties, BlockBehaviour.Properties> before = this.properties;
        this.properties = p -> change.apply(before.apply(p));
        return this;
    }

    /** The English name; language files ship as resources here. */
    public BlockBuilder<T, P> lang(String name) {
        return this;
    }

    /** The blockstate data generator; blockstates ship as resources here, so it does not run. */
    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> generator) {
        return this;
    }

    public <R> R transform(NonNullFunction<BlockBuilder<T, P>, R> func) {
        return func.apply(this);
    }

    /** Gives the block an item, made with {@code new Item.Properties()}. */
    public <I extends BlockItem> ItemBuilder<I, BlockBuilder<T, P>> item(
            NonNullBiFunction<? super T, Item.Properties, ? extends I> factory) {
        this.itemFactory = factory;
        return new ItemBuilder<>(this);
    }

    /** Makes the block and its item. */
    public BlockEntry<T> register() {
        BlockBehaviour.Properties props = this.initialProperties == null
                ? BlockBehaviour.Properties.of()
                : BlockBehaviour.Properties.ofFullCopy(this.initialProperties.get());
        T block = this.factory.apply(this.properties.apply(props));
        Item item = this.itemFactory == null ? null : this.itemFactory.apply(block, new Item.Properties());
        return new BlockEntry<>(this.name, block, item);
    }
}
