// Stand-in for Sable: the library's entry point.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public final class Sable {
    /** Sub-level look-ups. */
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {
    }
}
