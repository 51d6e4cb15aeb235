// Stand-in for Registrate: a two-argument consumer that never takes null.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullBiConsumer<T, U> {
    void accept(T t, U u);
}
