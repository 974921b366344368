/*
 * Works the trade creation screen with mouse and keyboard as a player would, then checks the trade
 * the server saved and what came back to the inventory. openCreateScreen reaches the screen
 * through the inventory's head button and the board, with a tick after each step that needs the
 * server. pickItem drives the item selection that opens when a requesting slot is clicked. All
 * tests rely on the fixed screen coordinates in the constants, so moving the panel or its slots
 * breaks every test. The failure and cancel paths are checked to give back the items that were put
 * into the menu.
 */
package com.jalnoro.aerotradesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.client.screen.PlayerTradeBoardScreen;
import com.jalnoro.aerotradesystem.client.screen.PlayerTradeCreateScreen;
import com.jalnoro.aerotradesystem.client.screen.RequestedItemOptionsScreen;
import com.jalnoro.aerotradesystem.trade.PlayerTrade;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.trade.PlayerTradeSavedData;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTradeCreateTest {
    // Centres of places on the create screen (its panel at 30,45) and the item selection's search box and first item
    private static final int OFFERING_X = 121;
    /**
     * Slots are 18 apart, so REQUESTING_X + 18 and REQUESTING_X + 36 are the second and third
     * requesting slots.
     */
    private static final int REQUESTING_X = 326;
    private static final int SLOT_ROW_Y = 95;
    /**
     * Hotbar slot n sits at INVENTORY_X + 18 * n on HOTBAR_Y, and the storage row at STORAGE_ROW_Y
     * starts with inventory slot 9.
     */
    private static final int INVENTORY_X = 46;
    private static final int STORAGE_ROW_Y = 145;
    private static final int HOTBAR_Y = 199;

    @TempDir
    Path gameDirectory;

    @Test
    void playerOffersItemsRequestsAnEnchantedSwordAndPostsTheTrade() {
        Game game = Game.boot(gameDirectory, "Alice");
        Inventory inventory = game.player().getInventory();
        // Diamonds go in hotbar slot 0, wheat in storage slot 9 and bread in hotbar slot 1, and
        // the clicks below reach each one at those places.
        inventory.setItem(0, new ItemStack(Items.DIAMOND, 5));
        inventory.setItem(9, new ItemStack(Items.WHEAT, 20));
        inventory.setItem(1, new ItemStack(Items.BREAD, 1));
        openCreateScreen(game);

        // Diamonds picked up and placed; wheat shift-clicked; bread right-clicked into a requesting slot
        game.click(INVENTORY_X, HOTBAR_Y);
        game.click(OFFERING_X, SLOT_ROW_Y);
        shiftClick(game, INVENTORY_X, STORAGE_ROW_Y);
        game.click(INVENTORY_X + 18, HOTBAR_Y);
        // A right-click (button 1) on the third requesting slot puts the bread there. It then sits
        // in the menu without being part of the offer.
        game.minecraft.screen.mouseClicked(REQUESTING_X + 36, SLOT_ROW_Y, 1);

        game.click(REQUESTING_X, SLOT_ROW_Y);
        pickItem(game, "sword");
        game.clickButton("Require Full Durability");
        game.clickButton("Require Enchantments");
        game.clickButton("Select Enchantments");
        game.clickText("Sharpness");
        game.clickText("+");
        game.clickText("+");
        // The first Done leaves the enchantment list and the second leaves the item options, which
        // returns to the create screen.
        game.clickButton("Done");
        game.clickButton("Done");

        GuiGraphics createScreen = game.render(REQUESTING_X, SLOT_ROW_Y);
        assertTrue(createScreen.drawnItems().stream().anyMatch(stack -> stack.toString().equals("1 Iron Sword")));
        // The create screen's tooltip has no quantity line, unlike the one on the board.
        assertEquals(List.of("Iron Sword", "Requires Full Durability", "Required Enchantments:", "  Sharpness III"),
                createScreen.tooltip().stream().map(Component::getString).toList());

        game.clickButton("Create Trade");
        // One tick lets the server handle the create payload before the saved data is read.
        game.tick(1);
        PlayerTrade trade = PlayerTradeSavedData.get(game.server).getTrades().values().iterator().next();
        // The offered items follow the offering slots: the placed diamonds first, then the
        // shift-clicked wheat.
        assertEquals("[5 Diamond, 20 Wheat]", trade.getOfferedItems().toString());
        assertEquals(Map.of("minecraft:sharpness", 3), trade.getRequestedItems().get(0).getEnchantments());
        assertTrue(trade.getRequestedItems().get(0).requiresFullDurability());
        // The bread came back into the first free slot
        assertTrue(inventory.getItem(1).isEmpty() && inventory.getItem(9).isEmpty());
        // Slot 0 is free because its diamonds went into the offer, so the bread from the
        // requesting slot lands there and not in its old slot 1.
        assertEquals("1 Bread", inventory.getItem(0).toString());
        assertInstanceOf(PlayerTradeBoardScreen.class, game.minecraft.screen);
        assertTrue(game.screenText(0, 0).containsAll(List.of("Seller: Alice", "Cancel")));
    }

    @Test
    void optionsTakeDigitsUpToTheMaxStackAndEnchantmentsWithinTheirLevels() {
        Game game = Game.boot(gameDirectory, "Alice");
        openCreateScreen(game);

        // Ender pearls stack to 16 and are neither damageable nor enchantable
        game.click(REQUESTING_X, SLOT_ROW_Y);
        pickItem(game, "pearl");
        // The pearl's options screen has no checkbox at all, neither for durability nor for
        // enchantments.
        assertTrue(game.minecraft.screen.children().stream().noneMatch(Checkbox.class::isInstance));
        game.click(300, 93);
        game.minecraft.screen.keyPressed(259, 0, 0);
        // The x is dropped, and 99 is over the pearl's stack limit of 16, so the requested count
        // becomes 16.
        game.type("9x9");
        game.clickButton("Done");
        assertTrue(game.render(0, 0).drawnItems().stream().anyMatch(stack -> stack.toString().equals("16 Ender Pearl")));

        // An enchanted book may ask for any enchantment, but for no durability
        game.click(REQUESTING_X + 18, SLOT_ROW_Y);
        pickItem(game, "book");
        // The book's options lack only the durability checkbox, while the enchantment controls
        // stay.
        assertTrue(game.minecraft.screen.children().stream().noneMatch(child -> child instanceof Checkbox box
                && box.getMessage().getString().equals("Require Full Durability")));
        game.clickButton("Select Enchantments");
        // Select Enchantments does nothing until Require Enchantments is ticked, so the options
        // screen stays.
        assertInstanceOf(RequestedItemOptionsScreen.class, game.minecraft.screen);
        game.clickButton("Require Enchantments");
        game.clickButton("Select Enchantments");
        assertTrue(game.screenText(0, 0).containsAll(List.of("Efficiency", "Mending", "Sharpness", "Unbreaking")));
        game.minecraft.screen.keyPressed(256, 0, 0);
        // The key press leaves the enchantment list for the options screen, not the whole menu.
        assertInstanceOf(RequestedItemOptionsScreen.class, game.minecraft.screen);
        game.clickButton("Select Enchantments");
        game.click(240, 48);
        game.type("un");
        // Typing "un" filters the list, which drops Mending, and clicking Unbreaking selects it at
        // level I.
        game.clickText("Unbreaking");
        for (int click = 0; click < 3; click++) {
            game.clickText("+");
        }
        List<String> text = game.screenText(0, 0);
        assertTrue(text.contains("Level III") && !text.contains("Mending"), text.toString());
        for (int click = 0; click < 3; click++) {
            game.clickText("\u2212");
        }
        // Three presses of the minus-sign button take III to II, then I, then off, which leaves
        // nothing selected.
        assertTrue(game.screenText(0, 0).contains("0 selected"));
        // Selecting it again starts it over at level I, as the tooltip below shows.
        game.clickText("Unbreaking");
        game.clickButton("Done");
        game.clickButton("Done");
        assertEquals(List.of("Enchanted Book", "Required Enchantments:", "  Unbreaking I"),
                game.render(REQUESTING_X + 18, SLOT_ROW_Y).tooltip().stream().map(Component::getString).toList());
    }

    @Test
    void createTradeWantsAnOfferAndARequestAndCancelGivesTheOfferBack() {
        Game game = Game.boot(gameDirectory, "Alice");
        Inventory inventory = game.player().getInventory();
        inventory.setItem(0, new ItemStack(Items.DIAMOND, 5));
        openCreateScreen(game);
        // With nothing offered the request fails and the menu is closed, so the player's container
        // is back to his inventory menu.
        game.clickButton("Create Trade");
        assertEquals(List.of("Trade creation failed: You must offer at least one item."), game.chat());
        assertEquals(game.player().inventoryMenu, game.player().containerMenu);

        openCreateScreen(game);
        game.click(INVENTORY_X, HOTBAR_Y);
        game.click(OFFERING_X, SLOT_ROW_Y);
        game.clickButton("Create Trade");
        // The index is 1 because the first refusal is still in chat.
        assertEquals("Trade creation failed: You must request at least one item.", game.chat().get(1));
        assertEquals(null, game.minecraft.screen);
        // The diamonds that were placed in the offer are back in slot 0 after the failure.
        assertEquals("5 Diamond", inventory.getItem(0).toString());

        // One diamond right-clicked into a requesting slot comes back too
        openCreateScreen(game);
        game.click(INVENTORY_X, HOTBAR_Y);
        // With the five diamonds held, a right-click leaves one in the first requesting slot and
        // the next click puts the other four in the offer.
        game.minecraft.screen.mouseClicked(REQUESTING_X, SLOT_ROW_Y, 1);
        game.click(OFFERING_X, SLOT_ROW_Y);
        // Cancel has to return both the four offered diamonds and the one requested diamond, which
        // makes 5 again, and it leads back to the board.
        game.clickButton("Cancel");
        assertInstanceOf(PlayerTradeBoardScreen.class, game.minecraft.screen);
        assertEquals("5 Diamond", inventory.getItem(0).toString());
        assertTrue(PlayerTradeSavedData.get(game.server).getTrades().isEmpty());

        // The server's refusal is told to the player
        game.send(game.player(), new PlayerTradeCreatePayload(List.of(new RequestedItem(Items.EMERALD, 1, false, Map.of()))));
        // This create payload arrives while no create menu is open, so the server refuses it and
        // the player is told why.
        assertEquals("Trade creation failed: invalid menu.", game.chat().get(2));
    }

    /**
     * Takes the same path as a player, with a tick after each click that sends something to the
     * server. A frame is rendered before Create Trade is looked up among the board's widgets.
     */
    private static void openCreateScreen(Game game) {
        game.openInventory();
        game.click(310, 122);
        game.tick(1);
        game.render(0, 0);
        game.clickButton("Create Trade");
        game.tick(1);
        assertInstanceOf(PlayerTradeCreateScreen.class, game.minecraft.screen);
    }

    /**
     * Holds a key down for the length of one click, so the screen handles it as a modified click;
     * here that moves the wheat straight into the offer.
     */
    private static void shiftClick(Game game, int x, int y) {
        game.minecraft.screen.keyPressed(340, 0, 0);
        game.click(x, y);
        game.minecraft.screen.keyReleased(340, 0, 0);
    }

    /** In the item selection: searches, then picks the first item found, which opens its options. */
    private static void pickItem(Game game, String search) {
        game.click(240, 45);
        game.type(search);
        game.click(60, 83);
    }
}
