// Stand-in for Minecraft: a player's inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (slot 0 is the selected hotbar slot, the main hand) and the off-hand slot; stacks are not merged. */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));

    /** Moves the whole stack into the first empty main slot; false (stack unchanged) when there is none. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    /** Gives the stack back; with no room left it is dropped (and lost here, as there are no item entities). */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }
}
