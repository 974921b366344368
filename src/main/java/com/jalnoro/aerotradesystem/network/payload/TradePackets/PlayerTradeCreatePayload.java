/*
 * Encodes and decodes the list of requested items for a new player trade, with bounds checked on
 * both the sending and receiving side. write checks the list and hands each item to
 * writeRequestedItem, and read checks the count and calls readRequestedItem that many times. The
 * two helpers must keep the same field order: item id, count, full-durability flag, enchantment
 * count, then id and level pairs.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Request to create a player trade with the given requested items. */
public record PlayerTradeCreatePayload(List<RequestedItem> requestedItems) implements CustomPacketPayload {

    /**
     * The same upper bound is checked in write and in read, so a list of 3 passes and a list of 4
     * throws.
     */
    private static final int MAX_REQUESTED_ITEMS = 3;
    private static final int MAX_ENCHANTMENTS_PER_ITEM = 16;
    /**
     * Length limit for each enchantment id, used by the explicit check in writeRequestedItem and
     * passed as the maximum to writeUtf and readUtf.
     */
    private static final int MAX_ENCHANTMENT_ID_LENGTH = 256;

    public static final Type<PlayerTradeCreatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_create")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerTradeCreatePayload> STREAM_CODEC =
        StreamCodec.of(PlayerTradeCreatePayload::write, PlayerTradeCreatePayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, PlayerTradeCreatePayload payload) {
        List<RequestedItem> requestedItems = payload.requestedItems();
        if (requestedItems == null || requestedItems.size() > MAX_REQUESTED_ITEMS) {
            throw new IllegalArgumentException("Too many requested items in player trade payload.");
        }

        // The size goes first so that read knows how many items follow.
        buffer.writeVarInt(requestedItems.size());
        for (RequestedItem requestedItem : requestedItems) {
            writeRequestedItem(buffer, requestedItem);
        }
    }

    private static PlayerTradeCreatePayload read(RegistryFriendlyByteBuf buffer) {
        int itemCount = buffer.readVarInt();
        // A VarInt can decode to any int, including a negative one. Rejecting negatives and
        // anything above 3 before the ArrayList is allocated keeps its size and the loop bounded.
        if (itemCount < 0 || itemCount > MAX_REQUESTED_ITEMS) {
            throw new IllegalArgumentException("Invalid requested item count: " + itemCount);
        }

        List<RequestedItem> requestedItems = new ArrayList<>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            requestedItems.add(readRequestedItem(buffer));
        }

        return new PlayerTradeCreatePayload(requestedItems);
    }

    private static void writeRequestedItem(RegistryFriendlyByteBuf buffer, RequestedItem requestedItem) {
        if (requestedItem == null || requestedItem.getItem() == null) {
            throw new IllegalArgumentException("Requested item cannot be null.");
        }

        // The item goes over the wire as its registry id, and readRequestedItem looks it up again
        // by that id.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(requestedItem.getItem());
        buffer.writeResourceLocation(itemId);
        buffer.writeVarInt(requestedItem.getCount());
        buffer.writeBoolean(requestedItem.requiresFullDurability());

        Map<String, Integer> enchantments = requestedItem.getEnchantments();
        // Uses the same cap of 16 that readRequestedItem enforces, so a packet built here is never
        // rejected by the receiver for its enchantment count.
        if (enchantments == null || enchantments.size() > MAX_ENCHANTMENTS_PER_ITEM) {
            throw new IllegalArgumentException("Too many enchantments in requested item.");
        }

        buffer.writeVarInt(enchantments.size());
        enchantments.forEach((enchantment, level) -> {
            // Null ids are refused before writing, and the length check matches the limit passed
            // to writeUtf on the next line.
            if (enchantment == null || enchantment.length() > MAX_ENCHANTMENT_ID_LENGTH) {
                throw new IllegalArgumentException("Invalid enchantment identifier.");
            }
            buffer.writeUtf(enchantment, MAX_ENCHANTMENT_ID_LENGTH);
            buffer.writeVarInt(level);
        });
    }

    private static RequestedItem readRequestedItem(RegistryFriendlyByteBuf buffer) {
        ResourceLocation itemId = buffer.readResourceLocation();
        Item item = BuiltInRegistries.ITEM.get(itemId);
        int count = buffer.readVarInt();
        boolean requireFullDurability = buffer.readBoolean();
        int enchantmentCount = buffer.readVarInt();
        // Bounds the loop below to at most 16 reads, and negative counts are refused as well.
        if (enchantmentCount < 0 || enchantmentCount > MAX_ENCHANTMENTS_PER_ITEM) {
            throw new IllegalArgumentException("Invalid enchantment count: " + enchantmentCount);
        }

        Map<String, Integer> enchantments = new HashMap<>();
        for (int i = 0; i < enchantmentCount; i++) {
            String enchantment = buffer.readUtf(MAX_ENCHANTMENT_ID_LENGTH);
            int level = buffer.readVarInt();
            // If the same id appears twice in the stream, put overwrites the earlier level and
            // only the last one is kept.
            enchantments.put(enchantment, level);
        }

        return new RequestedItem(item, count, requireFullDurability, enchantments);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
