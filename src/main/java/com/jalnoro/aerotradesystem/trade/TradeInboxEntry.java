package com.jalnoro.aerotradesystem.trade;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Represents an inbox entry containing items that a player has received from a trade.
 */
public class TradeInboxEntry {
    
    private final UUID entryUUID;
    private final UUID senderUUID; // Who sent this
    private final String senderName; // Sender's name to display
    /**
     * getInboxEntries(UUID) selects entries by this field.
     */
    private final UUID receiverUUID; // Who receives this
    private final List<ItemStack> items;
    
    public TradeInboxEntry(UUID entryUUID, UUID senderUUID, String senderName, UUID receiverUUID, List<ItemStack> items) {
        this.entryUUID = entryUUID;
        this.senderUUID = senderUUID;
        this.senderName = senderName;
        this.receiverUUID = receiverUUID;
        // The list is kept by reference, not copied, and getItems returns that same list, so
        // outside changes show up here.
        this.items = items;
    }
    
    public UUID getEntryUUID() {
        return entryUUID;
    }
    
    public UUID getSenderUUID() {
        return senderUUID;
    }
    
    public String getSenderName() {
        return senderName;
    }
    
    public UUID getReceiverUUID() {
        return receiverUUID;
    }
    
    public List<ItemStack> getItems() {
        return items;
    }
}
