/*
 * A final class holding only a private constructor, so it is never instantiated.
 */
package dev.simulated_team.simulated_vr.mixin;

/**
 * Placeholder.
 */
public final class MixinBundle {
    private MixinBundle() {
    }
}
