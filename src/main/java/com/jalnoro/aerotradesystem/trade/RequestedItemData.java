/*
 * Holds the editable form of one requested item, with setters that keep quantity and enchantment
 * levels at 1 or more. Enchantment requirements are keyed by ResourceLocation in insertion order,
 * and a separate flag records whether enchantments are required at all; the flag and the map are
 * set independently, so the map can hold entries while the flag is false.
 */
package com.jalnoro.aerotradesystem.trade;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Mutable data holder for a requested item and its conditions.
 */
public class RequestedItemData {
    
    private Item item;
    private int quantity;
    private boolean requireFullDurability;
    private boolean requireEnchantments;
    private final Map<ResourceLocation, Integer> requiredEnchantments;
    
    /**
     * The constructor stores quantity as given, without the clamp setQuantity applies, and starts
     * with no durability or enchantment conditions.
     */
    public RequestedItemData(Item item, int quantity) {
        this.item = item;
        this.quantity = quantity;
        this.requireFullDurability = false;
        this.requireEnchantments = false;
        this.requiredEnchantments = new LinkedHashMap<>();
    }
    
    public Item getItem() {
        return item;
    }
    
    public void setItem(Item item) {
        this.item = item;
    }
    
    public int getQuantity() {
        return quantity;
    }
    
    public void setQuantity(int quantity) {
        // Clamps to at least 1, so 0 or -5 become 1.
        this.quantity = Math.max(1, quantity);
    }
    
    public boolean requiresFullDurability() {
        return requireFullDurability;
    }
    
    public void setRequireFullDurability(boolean requireFullDurability) {
        this.requireFullDurability = requireFullDurability;
    }
    
    public boolean requiresEnchantments() {
        return requireEnchantments;
    }
    
    public void setRequireEnchantments(boolean requireEnchantments) {
        this.requireEnchantments = requireEnchantments;
    }
    
    public Map<ResourceLocation, Integer> getRequiredEnchantments() {
        return requiredEnchantments;
    }
    
    public void setEnchantment(ResourceLocation enchantment, int level) {
        // Setting an enchantment already present replaces its level and keeps its position; levels
        // below 1 become 1.
        requiredEnchantments.put(enchantment, Math.max(1, level));
    }
    
    public void removeEnchantment(ResourceLocation enchantment) {
        requiredEnchantments.remove(enchantment);
    }
    
    public boolean hasEnchantment(ResourceLocation enchantment) {
        return requiredEnchantments.containsKey(enchantment);
    }
    
    public int getEnchantmentLevel(ResourceLocation enchantment) {
        // An enchantment not in the map reports level 1, the same as the lowest level
        // setEnchantment can store, so hasEnchantment is needed to tell the two apart.
        return requiredEnchantments.getOrDefault(enchantment, 1);
    }
    
    public void clearEnchantments() {
        requiredEnchantments.clear();
    }
}
