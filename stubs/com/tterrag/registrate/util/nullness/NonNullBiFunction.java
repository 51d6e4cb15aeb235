// Stand-in for Registrate: a two-argument function that never takes or gives null.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullBiFunction<T, U, R> {
    R apply(T t, U u);
}
