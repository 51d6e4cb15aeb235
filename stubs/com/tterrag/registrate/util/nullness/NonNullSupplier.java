// Stand-in for Registrate: a supplier that never gives null.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
