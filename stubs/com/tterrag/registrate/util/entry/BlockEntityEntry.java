// Stand-in for Registrate: a registered block entity type.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Fixed type; Registrate's entry reads the registry.
 */
public class BlockEntityEntry<T extends BlockEntity> {
    private final BlockEntityType<T> type;

    public BlockEntityEntry(BlockEntityType<T> type) {
        this.type = type;
    }

    public BlockEntityType<T> get() {
        return this.type;
    }
}
