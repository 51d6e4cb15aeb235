// Stand-in for Create: a scroll value that picks one constant of an enum.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.minecraft.network.chat.Component;

/** {@code value} is the ordinal of the selected option. */
public class ScrollOptionBehaviour<E extends Enum<E> & INamedIconOptions> extends ScrollValueBehaviour {
    public ScrollOptionBehaviour(Class<E> enumClass, Component label, SmartBlockEntity blockEntity,
                                 ValueBoxTransform slot) {
        super(label, blockEntity, slot);
        this.max = enumClass.getEnumConstants().length - 1;
    }
}
