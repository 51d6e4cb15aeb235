// Stand-in for Minecraft: the map colour of a block.
package net.minecraft.world.level.material;

/** A map colour: id and RGB value as in Minecraft. */
public final class MapColor {
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor METAL = new MapColor(6, 10987431);
    public static final MapColor GOLD = new MapColor(30, 16445005);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
