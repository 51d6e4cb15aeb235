// Stand-in for Registrate: the item part of a block builder chain.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.Item;

/** The item itself is made by the parent block builder. */
public class ItemBuilder<I extends Item, P> {
    private final P parent;

    public ItemBuilder(P parent) {
        this.parent = parent;
    }

    public <R> R transform(NonNullFunction<ItemBuilder<I, P>, R> func) {
        return func.apply(this);
    }

    /** Back to the parent builder. */
    public P build() {
        return this.parent;
    }
}
