// Stand-in for Registrate: a function from a type to itself that never takes or gives null.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullUnaryOperator<T> extends NonNullFunction<T, T> {
}
