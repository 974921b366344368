// Stand-in for Minecraft's DataComponents: the item components the stand-in carries.
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments");

    public static final List<DataComponentType<ItemEnchantments>> ENCHANTMENT_TYPES = List.of(ENCHANTMENTS, STORED_ENCHANTMENTS);

    private DataComponents() {
    }
}
