// Stand-in for Minecraft: the item data component keys used here.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

/** Data component keys. */
public final class DataComponents {
    /** Block entity data loaded into the block entity when the item is placed. */
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>() { };
    /** Forces the enchantment glint on or off. */
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>() { };

    private DataComponents() {
    }
}
