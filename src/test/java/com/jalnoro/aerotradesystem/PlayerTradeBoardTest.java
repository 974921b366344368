package com.jalnoro.aerotradesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.client.ClientPlayerTradeManager;
import com.jalnoro.aerotradesystem.trade.PlayerTrade;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the Player Trade Board from the inventory's player-head button and checks what the board
 * draws and how it scrolls. Trades are posted on the server through Game.postTrade. The client's
 * copy in ClientPlayerTradeManager is replaced each time the board asks for the list, and the
 * first test detects that by object identity. The second test posts four trades while three rows
 * are visible, so the list has exactly one step of scroll. Every scroll input is checked against
 * the same top and bottom views.
 */
class PlayerTradeBoardTest {
    // The inventory screen's player-head button, and the board's scrollbar column
    private static final int HEAD_X = 310;
    private static final int HEAD_Y = 122;
    private static final int SCROLLBAR_X = 442;

    @TempDir
    Path gameDirectory;

    @Test
    void playerHeadButtonOpensTheBoardShowingEachTradeAndItsRequirements() {
        Game game = Game.boot(gameDirectory, "Alice");
        game.postTrade(game.join("Bob"), List.of(new ItemStack(Items.DIAMOND, 3)),
                new RequestedItem(Items.IRON_SWORD, 1, true, Map.of("minecraft:sharpness", 3)));
        game.postTrade(game.player(), List.of(new ItemStack(Items.WHEAT, 10)), new RequestedItem(Items.EMERALD, 2, false, Map.of()));

        List<PlayerTrade> known = ClientPlayerTradeManager.getTrades();
        game.openInventory();
        // Hovering over the head button before clicking it shows the button's tooltip.
        assertEquals(List.of("Player Trade Board"), lines(game.render(HEAD_X, HEAD_Y).tooltip()));
        game.click(HEAD_X, HEAD_Y);
        game.tick(1);
        // Opening asked the server for the list again
        assertNotSame(known.get(0), ClientPlayerTradeManager.getTrades().get(0));

        GuiGraphics board = game.render(0, 0);
        String text = String.join(" ", board.drawnText().stream().map(GuiGraphics.DrawnText::text).toList());
        // The drawn text is joined in drawing order, so each row reads seller, labels, the counts
        // drawn on stacks, then the row's button. Bob's row shows only 3 because a single sword
        // draws no count, and Alice's own row gets Cancel where other players' rows get Accept.
        assertTrue(text.contains("Seller: Bob Offering: Requesting: 3 Accept"), text);
        assertTrue(text.contains("Seller: Alice Offering: Requesting: 10 2 Cancel"), text);
        // The item names are sorted, so the check does not depend on the order in which the stacks
        // are drawn.
        assertEquals(List.of("1 Iron Sword", "10 Wheat", "2 Emerald", "3 Diamond"),
                board.drawnItems().stream().map(ItemStack::toString).sorted().toList());

        // The requested item of Bob's row, hovered
        int bobRowY = board.drawnText().stream().filter(drawn -> drawn.text().equals("Seller: Bob")).findFirst().orElseThrow().y();
        // The mouse sits 15 below the seller label of Bob's row. The tooltip lists the count, the
        // durability rule and each enchantment with its level in Roman numerals.
        assertEquals(List.of("Iron Sword", "Quantity: 1", "Requires Full Durability", "Required Enchantments:", "  Sharpness III"),
                lines(game.render(270, bobRowY + 15).tooltip()));

        // known is read again so that the Refresh check compares against the list that opening the
        // board fetched, not the earlier one.
        known = ClientPlayerTradeManager.getTrades();
        game.clickButton("Refresh");
        game.tick(1);
        assertNotSame(known.get(0), ClientPlayerTradeManager.getTrades().get(0));

        game.clickButton("Close");
        // Close returns to the inventory screen that the board was opened from.
        assertInstanceOf(InventoryScreen.class, game.minecraft.screen);
    }

    @Test
    void moreThanThreeTradesScrollByWheelScrollbarDragAndTrackClicks() {
        Game game = Game.boot(gameDirectory, "Alice");
        game.openInventory();
        game.click(HEAD_X, HEAD_Y);
        game.tick(1);
        // Trades posted while the board is open reach it without a refresh
        for (String name : List.of("Bob", "Carol", "Dave", "Eve")) {
            game.postTrade(game.join(name), List.of(new ItemStack(Items.BREAD)), new RequestedItem(Items.WHEAT, 1, false, Map.of()));
        }
        Screen board = game.minecraft.screen;
        List<String> top = sellers(game);
        // Four trades with three rows shown means one trade is always out of view.
        assertEquals(3, top.size());

        // A scroll of -1 moves the view down one row. The last two rows of the top view become the
        // first two, and the fourth trade appears last.
        board.mouseScrolled(200, 100, 0, -1);
        List<String> bottom = sellers(game);
        assertEquals(top.subList(1, 3), bottom.subList(0, 2));
        assertFalse(top.contains(bottom.get(2)));

        board.mouseScrolled(200, 100, 0, 1);
        // A scroll of +1 brings back exactly the first view.
        assertEquals(top, sellers(game));

        // Track below the thumb, then above it
        game.click(SCROLLBAR_X, 200);
        assertEquals(bottom, sellers(game));
        // With only one step of scroll, a single track click on either side of the thumb reaches
        // the bottom view or the top view.
        game.click(SCROLLBAR_X, 70);
        assertEquals(top, sellers(game));

        // The thumb dragged to the bottom of its track
        board.mouseClicked(SCROLLBAR_X, 60, 0);
        // The press at y 60 grabs the thumb at the top, and a drag of 150 down to y 210 carries it
        // to the end of its track.
        board.mouseDragged(SCROLLBAR_X, 210, 0, 0, 150);
        board.mouseReleased(SCROLLBAR_X, 210, 0);
        assertEquals(bottom, sellers(game));
    }

    /**
     * Keeps only the drawn lines that start with "Seller: ", one per visible row, in drawing
     * order.
     */
    private static List<String> sellers(Game game) {
        return game.screenText(0, 0).stream().filter(text -> text.startsWith("Seller: ")).toList();
    }

    /**
     * Turns each tooltip component into its plain string so that tooltips can be compared as
     * lists.
     */
    private static List<String> lines(List<Component> tooltip) {
        return tooltip.stream().map(Component::getString).toList();
    }
}
