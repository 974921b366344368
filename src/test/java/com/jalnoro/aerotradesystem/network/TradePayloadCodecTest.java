package com.jalnoro.aerotradesystem.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Checks the bounds of the create-trade payload's stream codec and the range of the trade-request
 * action. Each bound is tried at its limit and one past it, on both sides of the wire. Encoding a
 * payload that goes past a bound throws, and a buffer written by hand past the same bound is
 * refused when decoded.
 */
class TradePayloadCodecTest {
    /**
     * "minecraft:" is 10 characters and 246 more make 256, the longest id accepted, while
     * appending one more character gives 257.
     */
    private static final String LONGEST_ID = "minecraft:" + "a".repeat(246);

    @Test
    void aCreateRequestCarriesAtMostThreeItemsOfSixteenEnchantmentsWithIdsOf256Characters() {
        Map<String, Integer> sixteen = enchantments(16, LONGEST_ID);
        RequestedItem wheat = new RequestedItem(Items.WHEAT, 64, false, Map.of());
        RequestedItem sword = new RequestedItem(Items.IRON_SWORD, 1, true, sixteen);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        PlayerTradeCreatePayload.STREAM_CODEC.encode(buffer, new PlayerTradeCreatePayload(List.of(wheat, sword, wheat)));
        RequestedItem decoded = PlayerTradeCreatePayload.STREAM_CODEC.decode(buffer).requestedItems().get(1);
        // The middle of the three items carries sixteen enchantments with a full-length id, and it
        // comes through the round trip unchanged.
        assertEquals(List.of(Items.IRON_SWORD, 1, true, sixteen),
                List.of(decoded.getItem(), decoded.getCount(), decoded.requiresFullDurability(), decoded.getEnchantments()));

        // Four items, seventeen enchantments and a 257-character id each go one step past a bound,
        // so each must fail to encode.
        for (List<RequestedItem> tooMuch : List.of(List.of(wheat, wheat, wheat, wheat),
                List.of(new RequestedItem(Items.IRON_SWORD, 1, false, enchantments(17, "minecraft:sharpness"))),
                List.of(new RequestedItem(Items.IRON_SWORD, 1, false, Map.of(LONGEST_ID + "a", 1))))) {
            assertThrows(IllegalArgumentException.class,
                    () -> PlayerTradeCreatePayload.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(), new PlayerTradeCreatePayload(tooMuch)));
        }

        // A sender that ignores the bounds is refused on reading
        assertRefusedOnReading(received -> received.writeVarInt(4));
        // After one item's fields comes an enchantment count of 17.
        assertRefusedOnReading(received -> requestedWheat(received).writeVarInt(17));
        // A single enchantment follows, whose id is 257 characters long.
        assertRefusedOnReading(received -> requestedWheat(received).writeVarInt(1).writeUtf(LONGEST_ID + "a"));
    }

    @Test
    void aTradeRequestIsAcceptOrCancel() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeUUID(UUID.randomUUID());
        // After the trade id comes an action index of 2, which lies past the two actions, accept
        // and cancel.
        buffer.writeVarInt(2);
        assertThrows(IllegalArgumentException.class, () -> PlayerTradeRequestPayload.STREAM_CODEC.decode(buffer));
    }

    /**
     * Builds count entries with levels 1 to count. Only the first entry uses firstId and the rest
     * get distinct generated ids, so the map keeps all count keys; for example enchantments(16,
     * LONGEST_ID) has levels 1 to 16.
     */
    private static Map<String, Integer> enchantments(int count, String firstId) {
        return IntStream.range(0, count).boxed()
                .collect(Collectors.toMap(index -> index == 0 ? firstId : "minecraft:enchantment_" + index, index -> index + 1));
    }

    /**
     * Writes the start of a request as the codec reads it: a list size of 1, then the wheat id, a
     * count of 1 and the durability flag. The enchantment fields are left for the caller to write.
     */
    private static RegistryFriendlyByteBuf requestedWheat(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(1);
        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(Items.WHEAT));
        buffer.writeVarInt(1);
        buffer.writeBoolean(false);
        return buffer;
    }

    /**
     * Each buffer starts empty, so only what the sender wrote gets decoded.
     */
    private static void assertRefusedOnReading(Consumer<RegistryFriendlyByteBuf> sender) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        sender.accept(buffer);
        assertThrows(IllegalArgumentException.class, () -> PlayerTradeCreatePayload.STREAM_CODEC.decode(buffer));
    }
}
