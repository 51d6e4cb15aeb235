// Stand-in for Create: template blocks whose properties new blocks start from.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class SharedProperties {
    private SharedProperties() {
    }

    public static Block stone() {
        return new Block(BlockBehaviour.Properties.of());
    }

    public static Block softMetal() {
        return new Block(BlockBehaviour.Properties.of());
    }
}
