// Stand-in for Minecraft's Items: the vanilla items the mod names and a few to trade with.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", "Air", 64, 0);
    public static final Item EMERALD = register("emerald", "Emerald", 64, 0);
    public static final Item PLAYER_HEAD = register("player_head", "Player Head", 64, 0);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", "Enchanted Book", 1, 0);
    public static final Item DIAMOND = register("diamond", "Diamond", 64, 0);
    public static final Item WHEAT = register("wheat", "Wheat", 64, 0);
    public static final Item BREAD = register("bread", "Bread", 64, 0);
    public static final Item ENDER_PEARL = register("ender_pearl", "Ender Pearl", 16, 0);
    public static final Item IRON_SWORD = register("iron_sword", "Iron Sword", 1, 250);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", "Diamond Pickaxe", 1, 1561);

    private Items() {
    }

    private static Item register(String id, String name, int maxStackSize, int maxDamage) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(name, maxStackSize, maxDamage));
    }
}
