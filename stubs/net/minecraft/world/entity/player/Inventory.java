// Stand-in for Minecraft's Inventory: 36 storage slots (0-8 the hotbar), then armour and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;

    public Inventory() {
        super(INVENTORY_SIZE + 4 + 1);
    }

    /** Puts the stack into the storage slots, topping up equal stacks first; true when all of it fitted. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack target = getItem(slot);
            if (ItemStack.isSameItemSameComponents(target, stack) && target.getCount() < target.getMaxStackSize()) {
                int amount = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(amount);
                stack.shrink(amount);
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        // What does not fit would be dropped at the player's feet; the stand-in has no item entities
        add(stack);
    }
}
