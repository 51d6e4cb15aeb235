// Stand-in for Create: block tag data generation (tags are data files, nothing to do here).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.level.block.Block;

public final class TagGen {
    private TagGen() {
    }

    /** Tags the block as mined with a pickaxe; the tag ships as a data file, so the builder is unchanged. */
    public static <T extends Block, P> NonNullFunction<BlockBuilder<T, P>, BlockBuilder<T, P>> pickaxeOnly() {
        return builder -> builder;
    }
}
