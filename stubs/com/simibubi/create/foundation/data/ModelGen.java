// Stand-in for Create: item model data generation (models are resource files, nothing to do here).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.BlockItem;

public final class ModelGen {
    private ModelGen() {
    }

    /** Gives the item its custom model (a resource file here) and returns to the parent builder. */
    public static <I extends BlockItem, P> NonNullFunction<ItemBuilder<I, P>, P> customItemModel() {
        return ItemBuilder::build;
    }
}
