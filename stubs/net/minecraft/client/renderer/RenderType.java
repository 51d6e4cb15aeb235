// Stand-in for Minecraft: how a batch of vertices is drawn (only lines here).
package net.minecraft.client.renderer;

/** A render type; line segments are the only one the stand-in draws. */
public final class RenderType {
    private static final RenderType LINES = new RenderType();

    private RenderType() {
    }

    /** Lines: each two consecutive vertices form one segment. */
    public static RenderType lines() {
        return LINES;
    }
}
