// Stand-in for Minecraft: a registry, used only as the type of registry keys.
package net.minecraft.core;

/** A registry of {@code T}; only its key type is used. */
public interface Registry<T> {
}
