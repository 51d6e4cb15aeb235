// Stand-in for Minecraft: an item kind.
package net.minecraft.world.item;

/** An item kind; stacks compare items by identity. */
public class Item {
    public Item(Item.Properties properties) {
    }

    /** Item settings; none are used here. */
    public static class Properties {
        public Properties() {
        }
    }
}
