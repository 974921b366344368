/*
 * End-to-end tests for settling trades between players: accepting a trade on the board, cancelling
 * one's own trade, collecting a payment from the inbox, and loading trades and inbox entries from
 * the world's saved file. Each test boots a Game in a fresh temporary directory with Alice as the
 * client player and posts trades through it. It then drives the client screens by clicking text or
 * buttons and ticks so that requests and screen updates go through. Results are checked in chat,
 * in inventories, in screen text, in rendered pixels and in PlayerTradeSavedData on the server.
 */
package com.jalnoro.aerotradesystem.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTradeSettleJobsTest {
    /**
     * JUnit gives each test its own directory and uses it as the game directory, so every test
     * starts from a new world and the inbox screenshot is written there.
     */
    @TempDir
    Path gameDirectory;

    @AfterEach
    void leave() {
        // After each test the client disconnects and runs one more tick, so the next test does not
        // start with a live connection.
        Minecraft.getInstance().disconnect();
        Minecraft.getInstance().tick();
    }

    @Test
    void aPlayerAcceptsAnotherPlayersTradeOnTheBoard() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer bob = game.join("Bob");
        // Bob offers 3 diamonds and asks for 5 emeralds, without requiring full durability or any
        // enchantments.
        game.postTrade(bob, List.of(new ItemStack(Items.DIAMOND, 3)), new RequestedItem(Items.EMERALD, 5, false, Map.of()));
        ServerPlayer alice = game.player();
        // Alice holds 4 emeralds, one short of the 5 requested, so the first accept must fail.
        alice.getInventory().setItem(0, new ItemStack(Items.EMERALD, 4));

        game.openPlayerTradeBoard();
        game.clickText("Accept");
        game.tick(1);
        assertEquals("Trade could not be completed.", last(game.chat()));
        // Her stack is still 4 after the failed accept, so a refused trade takes none of the
        // payment.
        assertEquals(4, alice.getInventory().getItem(0).getCount());

        // Growing the stack from 4 to 5 gives her exactly the requested amount.
        alice.getInventory().getItem(0).grow(1);
        game.clickText("Accept");
        game.tick(1);
        assertEquals("Trade completed successfully.", last(game.chat()));
        // The 3 diamonds end up in slot 0, where the 5 emeralds were taken from.
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Items.DIAMOND), alice.getInventory().getItem(0)));
        assertEquals(3, alice.getInventory().getItem(0).getCount());
        PlayerTradeSavedData data = PlayerTradeSavedData.get(game.server);
        // A settled trade is removed from the saved trade list, and the board no longer offers it.
        assertTrue(data.getTrades().isEmpty());
        assertFalse(game.screenText(0, 0).contains("Accept"));
        // The payment is not given to Bob directly; it waits in his inbox, with Alice recorded as
        // the sender.
        TradeInboxEntry payment = data.getInboxEntries(bob.getUUID()).get(0);
        assertEquals("Alice", payment.getSenderName());
        assertSameStacks(List.of(new ItemStack(Items.EMERALD, 5)), payment.getItems());
    }

    @Test
    void theSellerCancelsHisTradeOnceHeHasRoom() {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer alice = game.player();
        game.postTrade(alice, List.of(new ItemStack(Items.DIAMOND, 3)), new RequestedItem(Items.WHEAT, 10, false, Map.of()));
        // Slot 0 is empty once the trade is posted, so the trade holds the offered diamonds, not
        // her inventory.
        assertTrue(alice.getInventory().getItem(0).isEmpty());
        // Full bread stacks in all 36 main slots leave no room for the diamonds to come back.
        for (int slot = 0; slot < 36; slot++) {
            alice.getInventory().setItem(slot, new ItemStack(Items.BREAD, 64));
        }

        // Creating the trade left the client on the board
        game.tick(1);
        game.clickText("Cancel");
        game.tick(1);
        assertTrue(game.chat().contains("Your inventory does not have enough space to cancel this trade."));
        // The refused cancel leaves the trade listed in the saved data.
        assertEquals(1, PlayerTradeSavedData.get(game.server).getTrades().size());

        // Emptying slot 5 frees exactly one slot, and the returned "3 Diamond" stack lands there.
        alice.getInventory().setItem(5, ItemStack.EMPTY);
        game.clickText("Cancel");
        game.tick(1);
        assertEquals("Trade cancelled successfully.", last(game.chat()));
        assertEquals("3 Diamond", alice.getInventory().getItem(5).toString());
        assertTrue(PlayerTradeSavedData.get(game.server).getTrades().isEmpty());
        assertFalse(game.screenText(0, 0).contains("Cancel"));
    }

    @Test
    void theSellerReceivesThePaymentFromHisInbox() throws IOException {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer bob = game.join("Bob");
        // Alice offers 2 diamonds for 4 wheat, and Bob is given exactly 4 wheat to pay with.
        UUID trade = game.postTrade(game.player(), List.of(new ItemStack(Items.DIAMOND, 2)),
                new RequestedItem(Items.WHEAT, 4, false, Map.of()));
        bob.getInventory().setItem(0, new ItemStack(Items.WHEAT, 4));
        // Bob accepts by sending the request payload straight to the server, without using his
        // screens.
        game.send(bob, new PlayerTradeRequestPayload(trade, PlayerTradeRequestPayload.Action.ACCEPT));
        game.openInventory();
        // Points are in GUI units; the helper doubles them to find the pixel in the frame.
        assertTrue(hasNotificationMark(game.render(0, 0), 312, 111));

        // A new connection asks for the inbox again
        game = game.restart("Alice");
        game.tick(2);
        game.openInventory();
        // The mark shows again after the restart, so the unreceived payment survives in the world
        // save.
        assertTrue(hasNotificationMark(game.render(0, 0), 312, 111));
        game.openPlayerTradeBoard();
        assertTrue(hasNotificationMark(game.render(0, 0), 197, 226));
        game.clickButton("Inbox");
        game.tick(1);
        // The frame drawn with (95, 72) carries a tooltip for the paid wheat and the sender line.
        GuiGraphics inbox = game.render(95, 72);
        inbox.saveAsPng(gameDirectory.resolve("inbox.png"));
        assertTrue(inbox.drawnText().stream().anyMatch(text -> text.text().equals("From: Bob")));
        assertEquals("Wheat", inbox.tooltip().get(0).getString());

        ServerPlayer alice = game.player();
        // A full inventory makes Receive fail, and the entry stays visible on the inbox screen.
        for (int slot = 0; slot < 36; slot++) {
            alice.getInventory().setItem(slot, new ItemStack(Items.BREAD, 64));
        }
        game.clickText("Receive");
        game.tick(1);
        assertEquals("Trade payment could not be received.", last(game.chat()));
        assertTrue(game.screenText(0, 0).contains("From: Bob"));

        // Slot 7 is the only free slot, so the 4 wheat must arrive there.
        alice.getInventory().setItem(7, ItemStack.EMPTY);
        game.clickText("Receive");
        game.tick(1);
        assertEquals("4 Wheat", alice.getInventory().getItem(7).toString());
        assertTrue(game.screenText(0, 0).contains("Your Trade Inbox is empty."));
        game.clickButton("Close");
        // With the inbox emptied, the board no longer draws the notification mark.
        assertFalse(hasNotificationMark(game.render(0, 0), 197, 226));
    }

    @Test
    void tradesAndInboxComeBackOnANewServerOnTheSameWorld() throws IOException {
        Game game = Game.boot(gameDirectory, "Alice");
        ServerPlayer alice = game.player();
        ServerPlayer bob = game.join("Bob");
        // An enchanted, damaged pickaxe checks that item components survive a save and reload.
        ItemStack pickaxe = new ItemStack(Items.DIAMOND_PICKAXE);
        pickaxe.enchant(enchantment(game, Enchantments.EFFICIENCY), 5);
        pickaxe.setDamageValue(100);
        // This trade stays open; its sword requires full durability and two enchantments, and its
        // wheat requires neither.
        UUID kept = game.postTrade(alice, List.of(pickaxe, new ItemStack(Items.DIAMOND, 10)),
                new RequestedItem(Items.IRON_SWORD, 1, true, Map.of("minecraft:sharpness", 2, "minecraft:unbreaking", 1)),
                new RequestedItem(Items.WHEAT, 12, false, Map.of()));
        // Bob accepts this second trade, so by save time it has left the trade list and is an
        // inbox entry for Alice.
        UUID accepted = game.postTrade(alice, List.of(new ItemStack(Items.BREAD, 5)),
                new RequestedItem(Items.ENCHANTED_BOOK, 1, false, Map.of("minecraft:mending", 1)));
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(enchantment(game, Enchantments.MENDING), 1);
        // Bob gets a copy, so `book` stays untouched for comparison with the stored payment.
        bob.getInventory().setItem(3, book.copy());
        game.send(bob, new PlayerTradeRequestPayload(accepted, PlayerTradeRequestPayload.Action.ACCEPT));

        // A requested item of a mod no longer there
        game.minecraft.disconnect();
        // Stopping the server writes the world data to disk, so the file below can be read and
        // edited.
        game.server.stop();
        game.minecraft.tick();
        Path file = gameDirectory.resolve("saves/world/data/aerotradesystem_player_trades.dat");
        CompoundTag saved = NbtIo.read(file);
        CompoundTag unknown = new CompoundTag();
        unknown.putString("Item", "othermod:gizmo");
        unknown.putInt("Count", 1);
        // Only the kept trade is still listed, so index 0 is that trade; an entry naming an item
        // that is not registered is appended to its requested items.
        saved.getCompound("data").getList("Trades", Tag.TAG_COMPOUND).getCompound(0).getList("RequestedItems", Tag.TAG_COMPOUND).add(unknown);
        NbtIo.write(saved, file);
        // Standard error is captured while the game boots, so the warning logged for the unknown
        // item can be checked; the finally block restores it even if booting throws.
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            game = Game.boot(gameDirectory, "Alice");
            game.tick(2);
        } finally {
            System.setErr(standardError);
        }
        assertTrue(log.toString().contains("WARN com.jalnoro.aerotradesystem.AeroTradeSystem - Could not find requested item: othermod:gizmo"));

        PlayerTradeSavedData data = PlayerTradeSavedData.get(game.server);
        // Only the kept trade is loaded, and the accepted one does not come back.
        assertEquals(List.of(kept), List.copyOf(data.getTrades().keySet()));
        PlayerTrade trade = data.getTrade(kept);
        assertEquals(alice.getUUID(), trade.getSellerUUID());
        assertEquals("Alice", trade.getSellerName());
        assertSameStacks(List.of(pickaxe, new ItemStack(Items.DIAMOND, 10)), trade.getOfferedItems());
        List<RequestedItem> requested = trade.getRequestedItems();
        // The unknown item is skipped on load, leaving the two original requested items in order.
        assertEquals(2, requested.size());
        assertEquals(Items.IRON_SWORD, requested.get(0).getItem());
        assertEquals(1, requested.get(0).getCount());
        assertTrue(requested.get(0).requiresFullDurability());
        assertEquals(Map.of("minecraft:sharpness", 2, "minecraft:unbreaking", 1), requested.get(0).getEnchantments());
        assertEquals(Items.WHEAT, requested.get(1).getItem());
        assertEquals(12, requested.get(1).getCount());
        assertFalse(requested.get(1).requiresFullDurability());
        assertTrue(requested.get(1).getEnchantments().isEmpty());

        TradeInboxEntry payment = data.getInboxEntries(alice.getUUID()).get(0);
        assertEquals(bob.getUUID(), payment.getSenderUUID());
        assertEquals("Bob", payment.getSenderName());
        assertSameStacks(List.of(book), payment.getItems());
        // Alice's one entry is the only inbox entry stored.
        assertEquals(1, data.getInboxEntries().size());
    }

    /**
     * Looks up the enchantment holder in the running server's registry; orElseThrow fails the test
     * if the key is not registered.
     */
    static Holder<Enchantment> enchantment(Game game, ResourceKey<Enchantment> key) {
        return game.server.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(key.location()).orElseThrow();
    }

    /**
     * Compares the lists pair by pair, in order. isSameItemSameComponents ignores the count, so
     * counts are checked separately; a mismatch message shows the actual stack.
     */
    static void assertSameStacks(List<ItemStack> expected, List<ItemStack> actual) {
        assertEquals(expected.size(), actual.size());
        for (int index = 0; index < expected.size(); index++) {
            assertTrue(ItemStack.isSameItemSameComponents(expected.get(index), actual.get(index)), actual.get(index).toString());
            assertEquals(expected.get(index).getCount(), actual.get(index).getCount());
        }
    }

    /**
     * Returns the newest chat line; an empty chat makes the index -1 and throws.
     */
    private static String last(List<String> chat) {
        return chat.get(chat.size() - 1);
    }

    /** The notification texture drawn with its top left corner at the given place of the frame (drawn at twice the GUI size). */
    private static boolean hasNotificationMark(GuiGraphics frame, int x, int y) throws IOException {
        // The frame is drawn at twice the GUI size, so texture pixel (4, 4) of a mark at GUI point
        // (x, y) sits at frame pixel (2x + 8, 2y + 8); for (312, 111) that is (632, 230).
        BufferedImage mark = ImageIO.read(PlayerTradeSettleJobsTest.class.getResource("/assets/aerotradesystem/textures/gui/trade_notification.png"));
        return frame.image().getRGB(2 * x + 8, 2 * y + 8) == mark.getRGB(4, 4);
    }
}
