// Stand-in for Minecraft: packed light values.
package net.minecraft.client.renderer;

/** Light packing. */
public final class LightTexture {
    /** Block light 15 and sky light 15, packed as Minecraft does. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }
}
