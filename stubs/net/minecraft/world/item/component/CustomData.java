// Stand-in for Minecraft: an immutable NBT compound stored as an item data component.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Holds its own copy of a compound tag and only hands out copies. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    /** Stores a copy of the tag on the stack; an empty tag removes the component. */
    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        stack.set(type, tag.isEmpty() ? null : new CustomData(tag.copy()));
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }
}
