// Stand-in for Minecraft's Enchantment: its name, its highest level and the items it applies to.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, int maxLevel, Predicate<Item> supportedItems) {
    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return supportedItems.test(stack.getItem());
    }
}
