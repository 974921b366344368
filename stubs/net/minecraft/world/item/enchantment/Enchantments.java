// Stand-in for Minecraft's Enchantments: a few vanilla enchantments, registered per server.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private Enchantments() {
    }

    public static Registry<Enchantment> createRegistry() {
        Predicate<Item> damageable = item -> item.getMaxDamage() > 0;
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT, null);
        // Sharpness and Efficiency each accept one item here, while Minecraft accepts whole item
        // tags for them, such as swords and mining tools.
        registry.register(SHARPNESS.location(), new Enchantment(Component.literal("Sharpness"), 5, item -> item == Items.IRON_SWORD));
        registry.register(UNBREAKING.location(), new Enchantment(Component.literal("Unbreaking"), 3, damageable));
        registry.register(EFFICIENCY.location(), new Enchantment(Component.literal("Efficiency"), 5, item -> item == Items.DIAMOND_PICKAXE));
        registry.register(MENDING.location(), new Enchantment(Component.literal("Mending"), 1, damageable));
        return registry;
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
