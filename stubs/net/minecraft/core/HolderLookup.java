// Stand-in for Minecraft: registry lookup access (only a parameter type here).
package net.minecraft.core;

/** Registry lookup; nothing is looked up through it here. */
public interface HolderLookup {
    /** The registries handed to save and load; may be null in this host. */
    interface Provider {
    }
}
