// Stand-in for Minecraft: the map colour of a block.
package net.minecraft.world.level.material;

/** A map colour, compared by identity. */
public final class MapColor {
    public static final MapColor STONE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor GOLD = new MapColor();

    private MapColor() {
    }
}
