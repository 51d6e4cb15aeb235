// Stand-in for Create: an option of a scroll option box, with icon and name.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.gui.AllIcons;

public interface INamedIconOptions {
    AllIcons getIcon();

    String getTranslationKey();
}
