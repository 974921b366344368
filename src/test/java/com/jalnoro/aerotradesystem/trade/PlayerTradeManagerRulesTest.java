/*
 * Checks the server's rules for completing, cancelling and creating player trades, calling
 * PlayerTradeManager directly or sending payloads through Game. Each refused case is also checked
 * to change nothing: the buyer's slots, the offer in the create menu and the inbox entry stay as
 * they were. The helpers put copies into the lowest inventory slots, so the original stacks stay
 * usable as expected values in assertSameStacks.
 */
package com.jalnoro.aerotradesystem.trade;

import static com.jalnoro.aerotradesystem.trade.PlayerTradeSettleJobsTest.assertSameStacks;
import static com.jalnoro.aerotradesystem.trade.PlayerTradeSettleJobsTest.enchantment;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.menu.PlayerTradeCreateMenu;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCancelPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxReceivePayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTradeManagerRulesTest {
    @TempDir
    Path gameDirectory;

    @Test
    void acceptingTakesTheCountFullDurabilityAndEachEnchantmentAtLeastItsLevel() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer bob = game.join("Bob");
        UUID trade = game.postTrade(game.player(), List.of(new ItemStack(Items.DIAMOND, 2)),
                new RequestedItem(Items.IRON_SWORD, 1, true, Map.of("minecraft:sharpness", 3)),
                new RequestedItem(Items.ENCHANTED_BOOK, 1, false, Map.of("minecraft:mending", 1)),
                new RequestedItem(Items.EMERALD, 5, false, Map.of()));
        ItemStack sword = enchanted(game, Items.IRON_SWORD, Enchantments.SHARPNESS, 4);
        ItemStack damagedSword = sword.copy();
        damagedSword.setDamageValue(1);
        ItemStack book = enchanted(game, Items.ENCHANTED_BOOK, Enchantments.MENDING, 1);
        ItemStack three = new ItemStack(Items.EMERALD, 3);
        ItemStack two = new ItemStack(Items.EMERALD, 2);
        // Each list falls short in one way: a sword with 1 damage, Sharpness II below III, a book
        // with Unbreaking instead of Mending, and emeralds of 3 + 1 = 4 instead of 5.
        List<List<ItemStack>> lacking = List.of(
                List.of(damagedSword, book, three, two),
                List.of(enchanted(game, Items.IRON_SWORD, Enchantments.SHARPNESS, 2), book, three, two),
                List.of(sword, enchanted(game, Items.ENCHANTED_BOOK, Enchantments.UNBREAKING, 3), three, two),
                List.of(sword, book, three, new ItemStack(Items.EMERALD, 1)));
        for (List<ItemStack> inventory : lacking) {
            holding(bob, inventory);
            assertFalse(PlayerTradeManager.completeTrade(bob, trade));
            // A refused accept leaves all four slots exactly as they were.
            assertSameStacks(inventory, slots(bob, 4));
        }

        // The emeralds may come from two stacks; what was taken is the payment, as it was
        holding(bob, List.of(sword, book, three, two));
        // Sharpness IV meets the request for at least III, and the 3 + 2 emeralds make the five.
        assertTrue(PlayerTradeManager.completeTrade(bob, trade));
        // The two diamonds land in slot 0, which the sword freed.
        assertSameStacks(List.of(new ItemStack(Items.DIAMOND, 2)), slots(bob, 1));
        assertTrue(slots(bob, 4).subList(1, 4).stream().allMatch(ItemStack::isEmpty));
        TradeInboxEntry payment = PlayerTradeSavedData.get(game.server).getInboxEntries(game.player().getUUID()).get(0);
        // The seller's inbox holds the stacks as they were taken, including the Sharpness IV
        // sword.
        assertSameStacks(List.of(sword, book, three, two), payment.getItems());
    }

    @Test
    void acceptingNeedsRoomForTheOfferedItems() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer bob = game.join("Bob");
        UUID trade = game.postTrade(game.player(), List.of(new ItemStack(Items.DIAMOND, 10)),
                new RequestedItem(Items.EMERALD, 1, false, Map.of()));
        // Slots 1 to 34 hold full stacks of bread, leaving only slot 0 for the emerald payment and
        // slot 35 for the diamonds.
        for (int slot = 1; slot < 35; slot++) {
            bob.getInventory().setItem(slot, new ItemStack(Items.BREAD, 64));
        }
        bob.getInventory().setItem(0, new ItemStack(Items.EMERALD, 2));
        bob.getInventory().setItem(35, new ItemStack(Items.DIAMOND, 55));
        // Ten diamonds on top of 55 would make 65, over the stack size of 64, and paying one of
        // the two emeralds frees no slot, so nothing is taken.
        assertFalse(PlayerTradeManager.completeTrade(bob, trade));
        assertEquals(2, bob.getInventory().getItem(0).getCount());
        assertEquals(55, bob.getInventory().getItem(35).getCount());

        // Topping up a stack is room enough
        bob.getInventory().setItem(35, new ItemStack(Items.DIAMOND, 54));
        // With 54 diamonds, the ten fill slot 35 to exactly 64.
        assertTrue(PlayerTradeManager.completeTrade(bob, trade));
        assertEquals(1, bob.getInventory().getItem(0).getCount());
        assertEquals(64, bob.getInventory().getItem(35).getCount());
    }

    @Test
    void noTradeIsCreatedFromAnInvalidRequestOrWithoutOfferedItems() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer alice = game.player();
        // Each list breaks one rule: no item at all, air, a count of 0, a count of 65 over wheat's
        // stack of 64, an enchantment level of 0, and an id that is not a valid resource location.
        List<List<RequestedItem>> invalid = List.of(
                List.of(),
                List.of(new RequestedItem(Items.AIR, 1, false, Map.of())),
                List.of(new RequestedItem(Items.WHEAT, 0, false, Map.of())),
                List.of(new RequestedItem(Items.WHEAT, 65, false, Map.of())),
                List.of(new RequestedItem(Items.IRON_SWORD, 1, false, Map.of("minecraft:sharpness", 0))),
                List.of(new RequestedItem(Items.IRON_SWORD, 1, false, Map.of("Not An Id", 1))));
        for (List<RequestedItem> requested : invalid) {
            // postTrade returns null when the saved trades gain no new id.
            assertNull(game.postTrade(alice, List.of(new ItemStack(Items.DIAMOND, 3)), requested.toArray(RequestedItem[]::new)));
            // The offer stays in the menu, not in escrow
            assertEquals(3, ((PlayerTradeCreateMenu) alice.containerMenu).getOfferingContainer().getItem(0).getCount());
        }
        RequestedItem wheat = new RequestedItem(Items.WHEAT, 64, false, Map.of());
        // A valid request is still refused when nothing is offered.
        assertNull(game.postTrade(alice, List.of(), wheat));

        assertNotNull(game.postTrade(alice, List.of(new ItemStack(Items.DIAMOND, 3)), wheat));
        // Once the trade is posted, the diamonds are gone from all 36 main inventory slots.
        assertTrue(slots(alice, 36).stream().noneMatch(stack -> stack.is(Items.DIAMOND)));
    }

    @Test
    void onlyOthersAcceptOnlyTheSellerCancelsAndOnlyTheSellerReceivesThePayment() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer alice = game.player();
        ServerPlayer bob = game.join("Bob");
        UUID trade = game.postTrade(alice, List.of(new ItemStack(Items.DIAMOND)), new RequestedItem(Items.WHEAT, 1, false, Map.of()));
        alice.getInventory().setItem(0, new ItemStack(Items.WHEAT));
        bob.getInventory().setItem(0, new ItemStack(Items.WHEAT));

        // The seller accepting her own trade fails, and she is told so.
        game.send(alice, new PlayerTradeRequestPayload(trade, PlayerTradeRequestPayload.Action.ACCEPT));
        assertEquals("Trade could not be completed.", lastMessage(alice));
        // Bob is not the seller, so his cancel is refused.
        game.send(bob, new PlayerTradeCancelPayload(trade));
        assertEquals("Trade could not be cancelled.", lastMessage(bob));
        // An unknown trade id fails for both cancel and complete.
        assertFalse(PlayerTradeManager.cancelTrade(alice, UUID.randomUUID()));
        assertFalse(PlayerTradeManager.completeTrade(bob, UUID.randomUUID()));
        // Both players still hold their wheat, so neither refused accept took any payment.
        assertTrue(alice.getInventory().getItem(0).is(Items.WHEAT));
        assertTrue(bob.getInventory().getItem(0).is(Items.WHEAT));

        game.send(bob, new PlayerTradeRequestPayload(trade, PlayerTradeRequestPayload.Action.ACCEPT));
        assertEquals("Trade completed successfully.", lastMessage(bob));
        TradeInboxEntry payment = PlayerTradeSavedData.get(game.server).getInboxEntries(alice.getUUID()).get(0);
        // Bob tries to collect Alice's payment entry, which is refused, and the entry stays in
        // place.
        game.send(bob, new TradeInboxReceivePayload(payment.getEntryUUID()));
        assertEquals("Trade payment could not be received.", lastMessage(bob));
        assertNotNull(PlayerTradeSavedData.get(game.server).getInboxEntry(payment.getEntryUUID()));
    }

    /**
     * Builds one stack of the item, enchanted at the given level with the enchantment that the
     * shared helper looks up.
     */
    private static ItemStack enchanted(Game game, Item item, ResourceKey<Enchantment> enchantment, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(enchantment(game, enchantment), level);
        return stack;
    }

    /**
     * Places copies starting at slot 0, so later steps cannot change the given stacks; slots past
     * the list keep what they held.
     */
    private static void holding(ServerPlayer player, List<ItemStack> stacks) {
        for (int slot = 0; slot < stacks.size(); slot++) {
            player.getInventory().setItem(slot, stacks.get(slot).copy());
        }
    }

    /**
     * Returns the first count slots from slot 0 up, where 36 covers the hotbar and main storage.
     */
    private static List<ItemStack> slots(ServerPlayer player, int count) {
        return IntStream.range(0, count).mapToObj(player.getInventory()::getItem).toList();
    }

    /**
     * Returns the newest system message, so at least one message must have arrived.
     */
    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.connection.getSystemMessages();
        return messages.get(messages.size() - 1).getString();
    }
}
