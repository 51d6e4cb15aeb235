// Stand-in for DataFixerUpper: a map codec, only a type here (blocks are never serialised by codec).
package com.mojang.serialization;

/** A codec of {@code A} as map entries; nothing encodes with it here. */
public abstract class MapCodec<A> {
}
