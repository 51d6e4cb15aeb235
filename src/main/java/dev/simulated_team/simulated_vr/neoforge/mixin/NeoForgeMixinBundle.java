/*
 * Holds no members and cannot be instantiated; it only occupies this package.
 */
package dev.simulated_team.simulated_vr.neoforge.mixin;

public final class NeoForgeMixinBundle {
    private NeoForgeMixinBundle() {}
}
