/*
 * Sends a whole list of player trades in one payload. write and read pass each trade to writeTrade
 * and readTrade. Offered item stacks are encoded with the vanilla ItemStack codec, and requested
 * items go through this file's own helpers. Each trade is laid out as trade UUID, seller UUID,
 * seller name, offered stacks, then requested items, and readTrade must read them in that same
 * order.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import com.jalnoro.aerotradesystem.trade.PlayerTrade;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Sync of the player trade list.
 */
public record PlayerTradeListPayload(List<PlayerTrade> trades) implements CustomPacketPayload {

    public static final Type<PlayerTradeListPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_list")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerTradeListPayload> STREAM_CODEC =
        StreamCodec.of(PlayerTradeListPayload::write, PlayerTradeListPayload::read);

    private static void write(FriendlyByteBuf buffer, PlayerTradeListPayload payload) {
        // writeCollection writes the list size as a VarInt and then each element, and readList
        // reads that size back to know how many trades to decode.
        buffer.writeCollection(payload.trades, PlayerTradeListPayload::writeTrade);
    }

    private static PlayerTradeListPayload read(FriendlyByteBuf buffer) {
        return new PlayerTradeListPayload(buffer.readList(PlayerTradeListPayload::readTrade));
    }

    private static void writeTrade(FriendlyByteBuf buffer, PlayerTrade trade) {
        buffer.writeUUID(trade.getTradeUUID());
        buffer.writeUUID(trade.getSellerUUID());
        buffer.writeUtf(trade.getSellerName());
        // ItemStack.STREAM_CODEC needs a RegistryFriendlyByteBuf, so the buffer is cast here. The
        // cast holds because this payload's STREAM_CODEC is declared on that buffer type.
        buffer.writeCollection(trade.getOfferedItems(), (b, stack) -> ItemStack.STREAM_CODEC.encode((RegistryFriendlyByteBuf) b, stack));
        buffer.writeCollection(trade.getRequestedItems(), PlayerTradeListPayload::writeRequestedItem);
    }

    private static PlayerTrade readTrade(FriendlyByteBuf buffer) {
        UUID tradeUUID = buffer.readUUID();
        UUID sellerUUID = buffer.readUUID();
        String sellerName = buffer.readUtf();
        // The same cast as in writeTrade, used to decode each offered stack.
        List<ItemStack> offeredItems = buffer.readList(b -> ItemStack.STREAM_CODEC.decode((RegistryFriendlyByteBuf) b));
        List<RequestedItem> requestedItems = buffer.readList(PlayerTradeListPayload::readRequestedItem);
        return new PlayerTrade(tradeUUID, sellerUUID, sellerName, offeredItems, requestedItems);
    }

    /**
     * Uses the same field layout as the requested-item format in PlayerTradeCreatePayload, but
     * enchantment ids use writeUtf's default length instead of a fixed cap.
     */
    private static void writeRequestedItem(FriendlyByteBuf buffer, RequestedItem requestedItem) {
        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(requestedItem.getItem()));
        buffer.writeVarInt(requestedItem.getCount());
        buffer.writeBoolean(requestedItem.requiresFullDurability());
        // getEnchantments() is called twice, once for the size and once for the entries. The map
        // must not change between the two calls, or the count would not match the pairs that
        // follow.
        buffer.writeVarInt(requestedItem.getEnchantments().size());
        requestedItem.getEnchantments().forEach((enchantment, level) -> {
            buffer.writeUtf(enchantment);
            buffer.writeVarInt(level);
        });
    }

    private static RequestedItem readRequestedItem(FriendlyByteBuf buffer) {
        Item item = BuiltInRegistries.ITEM.get(buffer.readResourceLocation());
        int count = buffer.readVarInt();
        boolean requireFullDurability = buffer.readBoolean();
        // The count read here drives the loop below, and each pass reads one id followed by its
        // level.
        int enchantmentCount = buffer.readVarInt();
        Map<String, Integer> enchantments = new HashMap<>();
        for (int i = 0; i < enchantmentCount; i++) {
            String enchantment = buffer.readUtf();
            int level = buffer.readVarInt();
            enchantments.put(enchantment, level);
        }
        return new RequestedItem(item, count, requireFullDurability, enchantments);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
