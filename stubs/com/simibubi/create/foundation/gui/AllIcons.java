// Stand-in for Create: the icons of Create's GUI sheet (only identities here).
package com.simibubi.create.foundation.gui;

public class AllIcons {
    public static final AllIcons I_CONFIG_UNLOCKED = new AllIcons();
    public static final AllIcons I_CONFIG_LOCKED = new AllIcons();

    private AllIcons() {
    }
}
