// Stand-in for Minecraft's ItemEnchantments: enchantment levels by enchantment key.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<ResourceKey<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<ResourceKey<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().map(key -> levels.getOrDefault(key, 0)).orElse(0);
    }

    public ItemEnchantments withLevel(ResourceKey<Enchantment> enchantment, int level) {
        Map<ResourceKey<Enchantment>, Integer> updated = new LinkedHashMap<>(levels);
        // A level of zero or below is kept here, while Minecraft's ItemEnchantments.Mutable
        // removes the enchantment instead. Minecraft also keys levels by holder rather than by
        // resource key.
        updated.put(enchantment, level);
        return new ItemEnchantments(updated);
    }

    public Map<ResourceKey<Enchantment>, Integer> levels() {
        return levels;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && levels.equals(enchantments.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
