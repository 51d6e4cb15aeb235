// Stand-in for Registrate: a function that never takes or gives null.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
