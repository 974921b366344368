/*
 * Describes one item a trade asks for: the item type, a count, whether the stack must be
 * undamaged, and minimum enchantment levels keyed by enchantment id strings. matches() checks a
 * single stack against every condition except the count, resolving enchantment ids through the
 * level's enchantment registry. The count and enchantment map are held here and written and read
 * by PlayerTradeSavedData.
 */
package com.jalnoro.aerotradesystem.trade;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Represents an item that a player wants to receive in a trade.
 * Can include conditions like full durability and enchantments.
 */
public class RequestedItem {
    private final Item item;
    private final int count;
    private final boolean requireFullDurability;
    /**
     * Keys are id strings parsed in matches(); values are minimum levels.
     */
    private final Map<String, Integer> enchantments; // Enchantment registry name -> level
    
    public RequestedItem(Item item, int count, boolean requireFullDurability, Map<String, Integer> enchantments) {
        this.item = item;
        this.count = count;
        this.requireFullDurability = requireFullDurability;
        // Copies the given map so later changes by the caller do not alter the requirement;
        // getEnchantments() still exposes this internal copy.
        this.enchantments = new HashMap<>(enchantments);
    }
    
    public Item getItem() {
        return item;
    }
    
    public int getCount() {
        return count;
    }
    
    public boolean requiresFullDurability() {
        return requireFullDurability;
    }
    
    public Map<String, Integer> getEnchantments() {
        return enchantments;
    }
    
    /**
     * Checks if the given ItemStack matches this RequestedItem's requirements (except count).
     */
    public boolean matches(ItemStack stack, ServerLevel level) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() != item) return false;
        if (requireFullDurability && stack.isDamaged()) return false;
        
        // If no enchantments required, any enchantment state (or none) is fine
        if (enchantments.isEmpty()) return true;
        
        // Check for enchantments
        Registry<Enchantment> enchantmentRegistry = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT);
        
        ItemEnchantments itemEnchantments;
        // Enchanted books hold their enchantments in the stored-enchantments component rather than
        // the applied one, so books must be read from that component to match.
        if (stack.is(Items.ENCHANTED_BOOK)) {
            itemEnchantments = stack.get(DataComponents.STORED_ENCHANTMENTS);
        } else {
            itemEnchantments = stack.get(DataComponents.ENCHANTMENTS);
        }
        
        // A stack lacking the component cannot meet a non-empty enchantment requirement.
        if (itemEnchantments == null) return false;
        
        // Check each required enchantment
        for (Map.Entry<String, Integer> entry : enchantments.entrySet()) {
            ResourceLocation enchId;
            try {
                enchId = ResourceLocation.parse(entry.getKey());
            } catch (Exception e) {
                // Invalid resource location string - item doesn't match
                return false;
            }
            int requiredLevel = entry.getValue();
            
            Optional<Holder.Reference<Enchantment>> enchantmentOpt = enchantmentRegistry.getHolder(enchId);
            // An id missing from the registry makes the stack fail rather than being skipped.
            if (enchantmentOpt.isEmpty()) return false;
            
            Holder<Enchantment> enchantmentHolder = enchantmentOpt.get();
            // getLevel gives 0 for an enchantment the stack does not have.
            int actualLevel = itemEnchantments.getLevel(enchantmentHolder);
            
            // Required levels are minimums: requiring sharpness 3 accepts a stack at level 3 or 5
            // and rejects one at level 2 or without it.
            if (actualLevel < requiredLevel) return false;
        }
        
        return true;
    }
}
