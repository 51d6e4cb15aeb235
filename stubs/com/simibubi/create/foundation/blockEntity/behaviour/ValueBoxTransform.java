// Stand-in for Create: where a block's value box sits.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class ValueBoxTransform {
    /** Size of the value box. */
    public float getScale() {
        return 0.5f;
    }
}
