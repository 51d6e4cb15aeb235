// Stand-in for Minecraft: the key of a data component on an item stack.
package net.minecraft.core.component;

/** Identity key of a data component holding a {@code T}. */
public interface DataComponentType<T> {
}
