// Stand-in for Registrate: the entry a data generator works on (data generation does not run here).
package com.tterrag.registrate.providers;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

public interface DataGenContext<R, E extends R> extends NonNullSupplier<E> {
}
