/*
 * Keeps every player trade listing and every inbox entry in two UUID-keyed maps, and persists both
 * as one SavedData record in the overworld's data storage. get() returns the record that storage
 * already holds, or builds one through FACTORY, which either creates an empty instance or runs
 * load() on the stored tag. load() and save() mirror each other: each trade becomes a compound
 * with its ids, seller name, offered stacks and requested items, and each inbox entry a compound
 * with its ids, sender name and stacks. The add and remove methods call setDirty() so the storage
 * writes the record on its next save, and saveImmediately() asks the storage to write right away.
 */
package com.jalnoro.aerotradesystem.trade;

import com.jalnoro.aerotradesystem.AeroTradeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data for storing all player trades and inbox entries.
 * 
 * IMPORTANT:
 * - Trade data is saved to the overworld's data storage
 * - Any modification marks the data dirty via setDirty()
 * - Manual save forced via saveImmediately() for critical operations
 */
public class PlayerTradeSavedData extends SavedData {
    /**
     * Name under which the storage keeps this record; get() looks it up by this name, so a
     * different name would find no stored data and start from an empty record.
     */
    private static final String DATA_NAME = "aerotradesystem_player_trades";
    
    /**
     * Live trades keyed by trade UUID; removeTrade and getTrade depend on each key equalling the
     * trade's own UUID, which addTrade and load() ensure.
     */
    private final Map<UUID, PlayerTrade> trades = new HashMap<>();
    /**
     * Inbox entries for all receivers, keyed by entry UUID; per-receiver lookups filter this map.
     */
    private final Map<UUID, TradeInboxEntry> inboxEntries = new HashMap<>();
    
    /**
     * Supplies the no-argument constructor for a fresh record and load() for one read from disk.
     */
    public static final Factory<PlayerTradeSavedData> FACTORY = 
            new Factory<>(PlayerTradeSavedData::new, PlayerTradeSavedData::load, null);
    
    /**
     * Repeated calls on a running server give the same instance, since the storage caches it under
     * DATA_NAME after the first load or creation.
     */
    public static PlayerTradeSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }
    
    public PlayerTradeSavedData() {
    }
    
    /**
     * Rebuilds both maps from a tag written by save(); an absent Trades or Inbox list reads as an
     * empty list, leaving that map empty.
     */
    private static PlayerTradeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerTradeSavedData data = new PlayerTradeSavedData();
        
        // Load trades
        ListTag tradesList = tag.getList("Trades", Tag.TAG_COMPOUND);
        for (Tag tradeTag : tradesList) {
            // List elements that are not compounds are skipped.
            if (tradeTag instanceof CompoundTag tradeData) {
                UUID tradeUUID = tradeData.getUUID("TradeUUID");
                UUID sellerUUID = tradeData.getUUID("SellerUUID");
                // Seller name may be missing
                String sellerName = "";
                // A trade without a SellerName key keeps the empty string as its name.
                if (tradeData.contains("SellerName")) {
                    sellerName = tradeData.getString("SellerName");
                }
                
                // Offered stacks go through the registry-aware stack parser, while requested items
                // are stored as plain ids and numbers and need no registries.
                List<ItemStack> offeredItems = loadItems(tradeData.getList("OfferedItems", Tag.TAG_COMPOUND), registries);
                List<RequestedItem> requestedItems = loadRequestedItems(tradeData.getList("RequestedItems", Tag.TAG_COMPOUND));
                
                PlayerTrade trade = new PlayerTrade(tradeUUID, sellerUUID, sellerName, offeredItems, requestedItems);
                // A repeated TradeUUID in the list overwrites the earlier trade, so only the last
                // one survives.
                data.trades.put(tradeUUID, trade);
            }
        }
        
        // Load inbox entries
        ListTag inboxList = tag.getList("Inbox", Tag.TAG_COMPOUND);
        for (Tag inboxTag : inboxList) {
            if (inboxTag instanceof CompoundTag inboxData) {
                UUID entryUUID = inboxData.getUUID("EntryUUID");
                UUID senderUUID = inboxData.getUUID("SenderUUID");
                // Sender name may be missing
                String senderName = "";
                if (inboxData.contains("SenderName")) {
                    senderName = inboxData.getString("SenderName");
                }
                UUID receiverUUID = inboxData.getUUID("ReceiverUUID");
                
                List<ItemStack> items = loadItems(inboxData.getList("Items", Tag.TAG_COMPOUND), registries);
                
                TradeInboxEntry entry = new TradeInboxEntry(entryUUID, senderUUID, senderName, receiverUUID, items);
                // As with trades, a repeated EntryUUID keeps only the last entry.
                data.inboxEntries.put(entryUUID, entry);
            }
        }
        
        AeroTradeSystem.LOGGER.info("PLAYER TRADE DATA LOADED: {} trades, {} inbox entries.", 
                data.trades.size(), data.inboxEntries.size());
        return data;
    }
    
    /**
     * Writes both maps in HashMap iteration order, so the order of the Trades and Inbox lists
     * carries no meaning; load() rebuilds the maps by UUID.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Save trades
        ListTag tradesList = new ListTag();
        for (PlayerTrade trade : trades.values()) {
            CompoundTag tradeData = new CompoundTag();
            tradeData.putUUID("TradeUUID", trade.getTradeUUID());
            tradeData.putUUID("SellerUUID", trade.getSellerUUID());
            // The name is always written, even when empty, so a reload yields the same string.
            tradeData.putString("SellerName", trade.getSellerName());
            tradeData.put("OfferedItems", saveItems(trade.getOfferedItems(), registries));
            tradeData.put("RequestedItems", saveRequestedItems(trade.getRequestedItems()));
            tradesList.add(tradeData);
        }
        tag.put("Trades", tradesList);
        
        // Save inbox entries
        ListTag inboxList = new ListTag();
        for (TradeInboxEntry entry : inboxEntries.values()) {
            CompoundTag inboxData = new CompoundTag();
            inboxData.putUUID("EntryUUID", entry.getEntryUUID());
            inboxData.putUUID("SenderUUID", entry.getSenderUUID());
            inboxData.putString("SenderName", entry.getSenderName());
            inboxData.putUUID("ReceiverUUID", entry.getReceiverUUID());
            inboxData.put("Items", saveItems(entry.getItems(), registries));
            inboxList.add(inboxData);
        }
        tag.put("Inbox", inboxList);
        
        AeroTradeSystem.LOGGER.info("PLAYER TRADE DATA SAVED: {} trades, {} inbox entries.",
                trades.size(), inboxEntries.size());
        return tag;
    }
    
    /**
     * Empty stacks are written too, through saveOptional, but loadItems drops them, so a reloaded
     * list can be shorter than the saved one.
     */
    private static ListTag saveItems(List<ItemStack> items, HolderLookup.Provider registries) {
        ListTag itemsList = new ListTag();
        for (ItemStack stack : items) {
            Tag stackTag = stack.saveOptional(registries);
            itemsList.add(stackTag);
        }
        return itemsList;
    }
    
    private static List<ItemStack> loadItems(ListTag itemsList, HolderLookup.Provider registries) {
        List<ItemStack> items = new ArrayList<>();
        for (Tag stackTag : itemsList) {
            if (stackTag instanceof CompoundTag stackData) {
                ItemStack stack = ItemStack.parseOptional(registries, stackData);
                // parseOptional yields an empty stack for data it cannot read, and such stacks are
                // dropped here rather than kept as placeholders.
                if (!stack.isEmpty()) {
                    items.add(stack);
                }
            }
        }
        return items;
    }
    
    /**
     * Stores each requested item as its registry id string plus count, durability flag and an
     * Enchantments compound from key to level, e.g. {Item:"minecraft:diamond_sword", Count:1,
     * RequireFullDurability:true, Enchantments:{"minecraft:sharpness":3}}.
     */
    private static ListTag saveRequestedItems(List<RequestedItem> items) {
        ListTag itemsList = new ListTag();
        for (RequestedItem item : items) {
            CompoundTag itemData = new CompoundTag();
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item.getItem());
            itemData.putString("Item", itemId.toString());
            itemData.putInt("Count", item.getCount());
            itemData.putBoolean("RequireFullDurability", item.requiresFullDurability());
            
            // Save enchantments
            CompoundTag enchantmentsTag = new CompoundTag();
            for (Map.Entry<String, Integer> entry : item.getEnchantments().entrySet()) {
                enchantmentsTag.putInt(entry.getKey(), entry.getValue());
            }
            itemData.put("Enchantments", enchantmentsTag);
            
            itemsList.add(itemData);
        }
        return itemsList;
    }
    
    /**
     * Reverses saveRequestedItems, skipping with a warning any entry whose id cannot be parsed or
     * does not resolve to a registered item.
     */
    private static List<RequestedItem> loadRequestedItems(ListTag itemsList) {
        List<RequestedItem> items = new ArrayList<>();
        for (Tag itemTag : itemsList) {
            if (itemTag instanceof CompoundTag itemData) {
                String itemIdStr = itemData.getString("Item");
                ResourceLocation itemId;
                try {
                    // parse throws on a malformed id, so the failure is caught per entry and the
                    // rest of the list still loads.
                    itemId = ResourceLocation.parse(itemIdStr);
                } catch (Exception e) {
                    // Invalid resource location string - skip this item
                    AeroTradeSystem.LOGGER.warn("Could not load requested item ID: {}", itemIdStr, e);
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.get(itemId);
                // The item registry returns air for an unknown id rather than null, so the AIR
                // check is what rejects ids with no registered item.
                if (item != null && item != Items.AIR) {
                    // A missing Count reads as 0 and is passed on unchanged; no range check
                    // happens here.
                    int count = itemData.getInt("Count");
                    boolean requireFullDurability = itemData.getBoolean("RequireFullDurability");
                    
                    Map<String, Integer> enchantments = new HashMap<>();
                    // A missing Enchantments compound reads as empty, leaving the map empty, which
                    // RequestedItem.matches() treats as no enchantment requirement.
                    CompoundTag enchantmentsTag = itemData.getCompound("Enchantments");
                    for (String key : enchantmentsTag.getAllKeys()) {
                        enchantments.put(key, enchantmentsTag.getInt(key));
                    }
                    
                    items.add(new RequestedItem(item, count, requireFullDurability, enchantments));
                } else {
                    AeroTradeSystem.LOGGER.warn("Could not find requested item: {}", itemIdStr);
                }
            }
        }
        return items;
    }
    
    // === Helper Methods for Auto-Save ===
    
    /**
     * Forces an immediate save of this data to disk.
     * Use this for critical operations that should not rely on automatic saves.
     */
    public void saveImmediately(MinecraftServer server) {
        // Writes every dirty record held by the overworld's storage, not only this one, and writes
        // this record only if setDirty() was called since its last write.
        server.overworld().getDataStorage().save();
    }
    
    // === Trade Management Methods ===
    
    public Map<UUID, PlayerTrade> getTrades() {
        // Returns the live map; changes made through it are not marked dirty by this class.
        return trades;
    }
    
    public PlayerTrade getTrade(UUID tradeUUID) {
        return trades.get(tradeUUID);
    }
    
    public void addTrade(PlayerTrade trade) {
        // Replaces any trade already stored under the same UUID.
        trades.put(trade.getTradeUUID(), trade);
        setDirty(); // Mark as dirty to trigger save
    }
    
    public boolean removeTrade(UUID tradeUUID) {
        // setDirty() is called only when something was actually removed, so an unknown UUID leaves
        // the record clean and returns false.
        if (trades.remove(tradeUUID) != null) {
            setDirty(); // Mark as dirty to trigger save
            return true;
        }
        return false;
    }
    
    // === Inbox Management Methods ===
    
    public Map<UUID, TradeInboxEntry> getInboxEntries() {
        // Returns the live map; changes made through it are not marked dirty by this class.
        return inboxEntries;
    }
    
    /**
     * Scans every entry and returns a new list of those addressed to receiverUUID, empty when
     * there are none; the list is new but holds the stored entry objects.
     */
    public List<TradeInboxEntry> getInboxEntries(UUID receiverUUID) {
        List<TradeInboxEntry> entries = new ArrayList<>();
        for (TradeInboxEntry entry : inboxEntries.values()) {
            if (entry.getReceiverUUID().equals(receiverUUID)) {
                entries.add(entry);
            }
        }
        return entries;
    }
    
    public TradeInboxEntry getInboxEntry(UUID entryUUID) {
        return inboxEntries.get(entryUUID);
    }
    
    public void addInboxEntry(TradeInboxEntry entry) {
        inboxEntries.put(entry.getEntryUUID(), entry);
        setDirty(); // Mark as dirty to trigger save
    }
    
    public boolean removeInboxEntry(UUID entryUUID) {
        if (inboxEntries.remove(entryUUID) != null) {
            setDirty(); // Mark as dirty to trigger save
            return true;
        }
        return false;
    }
}
