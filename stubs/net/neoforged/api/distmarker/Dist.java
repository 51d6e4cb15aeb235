// Stand-in for NeoForge: the physical side.
package net.neoforged.api.distmarker;

/** Physical side of the game. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
