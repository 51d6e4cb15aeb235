// Stand-in for Create: an integer a player sets by scrolling on a block's value box.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    private static final String TAG_VALUE = "ScrollValue";

    public int value;
    protected int min = 0;
    protected int max = 1;

    /** The label and slot place and title the value box on screen, which nothing draws here. */
    public ScrollValueBehaviour(Component label, SmartBlockEntity blockEntity, ValueBoxTransform slot) {
        super(blockEntity);
    }

    public int getValue() {
        return this.value;
    }

    /** Sets the value, kept within the bounds, as scrolling does. */
    public void setValue(int value) {
        int clamped = Math.clamp(value, this.min, this.max);
        if (clamped != this.value) {
            this.value = clamped;
            this.blockEntity.notifyUpdate();
        }
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
        tag.putInt(TAG_VALUE, this.value);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.@Nullable Provider registries, boolean clientPacket) {
        if (tag.contains(TAG_VALUE)) {
            this.value = tag.getInt(TAG_VALUE);
        }
    }
}
