// Stand-in for Minecraft: packed overlay (hurt/flash tint) values.
package net.minecraft.client.renderer.texture;

/** Overlay packing. */
public final class OverlayTexture {
    /** No tint: u = 0, v = 10, packed as Minecraft does. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
