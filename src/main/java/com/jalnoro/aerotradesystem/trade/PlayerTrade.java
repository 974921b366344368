/*
 * Holds one listed player trade: the trade and seller ids, the seller's name, the escrowed stacks
 * and the requested items, all set at construction and read back through getters.
 */
package com.jalnoro.aerotradesystem.trade;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class PlayerTrade {

    private final UUID tradeUUID;
    private final UUID sellerUUID;
    private final String sellerName;

    private final List<ItemStack> offeredItems;
    private final List<RequestedItem> requestedItems;

    public PlayerTrade(
            UUID tradeUUID,
            UUID sellerUUID,
            String sellerName,
            List<ItemStack> offeredItems,
            List<RequestedItem> requestedItems) {

        this.tradeUUID = tradeUUID;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;

        // Both lists are stored exactly as passed, not copied, and the getters return these same
        // lists, so a change made through any reference shows up in the trade.
        this.offeredItems = offeredItems;
        this.requestedItems = requestedItems;
    }

    public PlayerTrade(
            UUID tradeUUID,
            UUID sellerUUID,
            List<ItemStack> offeredItems,
            List<RequestedItem> requestedItems) {

        // Uses an empty seller name when none is supplied.
        this(
                tradeUUID,
                sellerUUID,
                "",
                offeredItems,
                requestedItems
        );
    }

    public UUID getTradeUUID() {
        return tradeUUID;
    }

    public UUID getSellerUUID() {
        return sellerUUID;
    }

    public String getSellerName() {
        return sellerName;
    }

    public List<ItemStack> getOfferedItems() {
        return offeredItems;
    }

    public List<RequestedItem> getRequestedItems() {
        return requestedItems;
    }
}
