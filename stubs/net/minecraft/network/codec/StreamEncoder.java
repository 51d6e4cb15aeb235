// Stand-in for Minecraft: writes a value to a buffer.
package net.minecraft.network.codec;

/** Writes a {@code T} into {@code O}. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
