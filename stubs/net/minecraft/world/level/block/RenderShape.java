// Stand-in for Minecraft: how a block is drawn.
package net.minecraft.world.level.block;

/** Render shape of a block. */
public enum RenderShape {
    /**
     * Minecraft also has INVISIBLE; this stub has only MODEL.
     */
    MODEL
}
