// Stand-in for Minecraft: a player entity with an inventory (survival mode).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player. */
public class Player extends Entity {
    private static final double EYE_HEIGHT = 1.62D;

    private final Inventory inventory = new Inventory();

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public double getEyeY() {
        return getY() + EYE_HEIGHT;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.items.get(0) : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(0, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public boolean isCreative() {
        return false;
    }

    /** Shows a message in chat or (overlay) above the hotbar; the server player keeps them. */
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
