/*
 * Caches, in static fields, the sublevel id and local block position given to set, until clear
 * empties both. isReady reports whether both are present.
 */
package dev.simulated_team.simulated_vr;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** Client cache of the demo control's sublevel id and local position. */
public final class VrClientDemoControlInfo {

    @Nullable
    private static UUID sublevelId;
    @Nullable
    private static BlockPos localPos;

    public static void set(final UUID sub, final BlockPos pos) {
        sublevelId = sub;
        localPos = pos;
    }

    public static void clear() {
        sublevelId = null;
        localPos = null;
    }

    @Nullable
    public static UUID sublevelId() {
        return sublevelId;
    }

    @Nullable
    public static BlockPos localPos() {
        return localPos;
    }

    public static boolean isReady() {
        // Both values must be non-null, because set stores its arguments without checking them.
        return sublevelId != null && localPos != null;
    }

    private VrClientDemoControlInfo() {
    }
}
