// Stand-in for Create: a part of a smart block entity that saves its own data.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntityBehaviour {
    public final SmartBlockEntity blockEntity;

    protected BlockEntityBehaviour(SmartBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public void write(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
    }

    public void read(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
    }
}
