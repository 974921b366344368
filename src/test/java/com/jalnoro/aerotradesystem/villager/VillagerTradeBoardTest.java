/*
 * End-to-end tests of the villager trade board. Villagers are spawned with fixed offers and marked
 * as discovered for the player, and the board is opened from the inventory's emerald button. Each
 * test picks a villager entry and reads what the screen draws, such as entry labels, text, item
 * stacks and tooltips. Other tests press Locate, Trade, Remove or Close and check the chat lines,
 * the player's open menu or the saved discovery data. The helpers share one order of steps: open
 * the board, click an entry, click an action, then tick so the server's answer reaches the client.
 */
package com.jalnoro.aerotradesystem.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.BootedGame;
import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.client.ClientVillagerDataManager;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class VillagerTradeBoardTest extends BootedGame {
    /** Opens the inventory and clicks its emerald button; returns the frame drawn while hovering it. */
    private GuiGraphics openBoard() {
        game.openInventory();
        // The button is found by its tooltip text, not by its place on screen; orElseThrow fails
        // the test if no child carries that tooltip.
        AbstractWidget emerald = (AbstractWidget) game.minecraft.screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.getTooltip() != null
                        && widget.getTooltip().getMessage().getString().equals("Villager Trade Board"))
                .findFirst().orElseThrow();
        // Aims at the widget's centre, e.g. one at x 100 and 20 wide gives x 110; the hover frame
        // is drawn before the click so callers can read the button's tooltip from it.
        int x = emerald.getX() + emerald.getWidth() / 2;
        int y = emerald.getY() + emerald.getHeight() / 2;
        GuiGraphics hovered = game.render(x, y);
        game.click(x, y);
        return hovered;
    }

    /**
     * Every such villager gets the same single offer, 20 wheat for 1 emerald with 16 uses, so
     * entries differ only by profession and level; x is the spawn X coordinate, which the Locate
     * test expects back as "X: 4".
     */
    private Villager discover(VillagerProfession profession, int level, double x) {
        return game.discover(game.player(), game.spawnVillager(profession, level, x, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16)));
    }

    /** Selects the villager with the given label on the board and presses an action button; the server answers on the next tick. */
    private void press(String villagerLabel, String action) {
        openBoard();
        game.clickButton(villagerLabel);
        game.clickButton(action);
        // The action is expected to close the board at once; the one tick then carries the
        // server's answer, a chat line or an opened menu.
        assertNull(game.minecraft.screen);
        game.tick(1);
    }

    private List<String> villagerButtons() {
        // Renders first so the screen text reflects the latest data; the filter keeps only labels
        // ending in " Lv." and one digit, such as "Farmer Lv.2", and drops titles, costs and
        // buttons like "Close".
        game.render(0, 0);
        return game.screenText(0, 0).stream().filter(text -> text.matches(".* Lv\\.\\d")).toList();
    }

    @Test
    void theBoardListsDiscoveredVillagersAndShowsTheSelectedOnesTrades() {
        Villager librarian = game.spawnVillager(VillagerProfession.LIBRARIAN, 5, 4,
                Game.offer(Items.EMERALD, 24, Items.ENCHANTED_BOOK, 1, 12), Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16));
        librarian.setCustomName(Component.literal("Lee"));
        game.discover(game.player(), librarian);
        discover(VillagerProfession.FARMER, 2, 5);

        GuiGraphics inventory = openBoard();
        assertEquals("Villager Trade Board", inventory.tooltip().get(0).getString());
        assertTrue(inventory.drawnItems().stream().anyMatch(stack -> stack.is(Items.EMERALD)));
        // Lee has a custom name, so his entry is expected to use it instead of the profession; the
        // expected list is in label order, Farmer before Lee.
        assertEquals(List.of("Farmer Lv.2", "Lee Lv.5"), villagerButtons());

        game.clickButton("Lee Lv.5");
        GuiGraphics board = game.render(0, 0);
        List<String> text = board.drawnText().stream().map(GuiGraphics.DrawnText::text).toList();
        // Level 5 is expected with "(Max)", the UUID cut to its first eight characters, and the
        // cost counts 24 and 20 drawn as text beside the arrow.
        assertTrue(text.containsAll(List.of("Lee", "Level: 5 (Max)", "UUID: " + librarian.getUUID().toString().substring(0, 8) + "...", "24", "→", "20")));
        // Items are expected per row as cost then result: 24 emeralds for a book, then 20 wheat
        // for an emerald.
        assertEquals(List.of("24 Emerald", "1 Enchanted Book", "20 Wheat", "1 Emerald"),
                board.drawnItems().stream().map(stack -> stack.getCount() + " " + stack.getHoverName().getString()).toList());

        // Close is expected to go back to the inventory screen rather than leaving no screen open.
        game.clickButton("Close");
        assertInstanceOf(InventoryScreen.class, game.minecraft.screen);
    }

    @Test
    void theListShowsSixAtATimeScrollsAndFollowsChanges() {
        VillagerProfession[] professions = {VillagerProfession.WEAPONSMITH, VillagerProfession.FARMER, VillagerProfession.TOOLSMITH,
                VillagerProfession.ARMORER, VillagerProfession.LIBRARIAN, VillagerProfession.WEAPONSMITH, VillagerProfession.FARMER};
        List<Villager> villagers = new ArrayList<>();
        for (VillagerProfession profession : professions) {
            villagers.add(discover(profession, 1, 4));
        }
        // A villager whose offers are gone stays known but is not listed
        discover(VillagerProfession.LIBRARIAN, 4, 4).getOffers().clear();
        game.tick(10);

        openBoard();
        // Eight villagers are discovered, but the cleared librarian is left out, so seven are
        // listed in label order and the first six are shown.
        assertEquals(List.of("Armorer Lv.1", "Farmer Lv.1", "Farmer Lv.1", "Librarian Lv.1", "Toolsmith Lv.1", "Weaponsmith Lv.1"), villagerButtons());
        // With seven entries and six rows the window can move at most one entry; two downward
        // scrolls are expected to stop there, showing entries two to seven.
        game.minecraft.screen.mouseScrolled(100, 100, 0, -1);
        game.minecraft.screen.mouseScrolled(100, 100, 0, -1);
        assertEquals(List.of("Farmer Lv.1", "Farmer Lv.1", "Librarian Lv.1", "Toolsmith Lv.1", "Weaponsmith Lv.1", "Weaponsmith Lv.1"), villagerButtons());

        // No tick runs before the check, so the list must follow the kill on the next render; with
        // six left there is nothing to scroll, and the list is expected back at the top.
        villagers.get(0).kill();
        assertEquals(List.of("Armorer Lv.1", "Farmer Lv.1", "Farmer Lv.1", "Librarian Lv.1", "Toolsmith Lv.1", "Weaponsmith Lv.1"), villagerButtons());

        // A rename keeps the list's order but shows on its button
        villagers.get(3).setCustomName(Component.literal("Arnie"));
        game.tick(10);
        // Index 3 is the Armorer, which was already first, so the new name replaces its label in
        // place.
        assertEquals("Arnie Lv.1", villagerButtons().get(0));
    }

    @Test
    void theTradesShowThreeAtATimeScrollAndShowTooltips() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(50);
        // Four offers but only three rows fit; the fourth costs 9 emeralds for an iron sword with
        // 50 damage and 3 uses.
        Villager smith = game.spawnVillager(VillagerProfession.WEAPONSMITH, 2, 4, Game.offer(Items.WHEAT, 1, Items.EMERALD, 1, 16),
                Game.offer(Items.WHEAT, 2, Items.EMERALD, 1, 16), Game.offer(Items.WHEAT, 3, Items.EMERALD, 1, 16),
                new MerchantOffer(new ItemStack(Items.EMERALD, 9), ItemStack.EMPTY, sword, 3));
        game.discover(game.player(), smith);
        openBoard();
        game.clickButton("Weaponsmith Lv.2");
        assertEquals(3, game.screenText(0, 0).stream().filter("→"::equals).count());

        // The trade area starts at (211, 113); a row is 32 high and the result is drawn at x 280
        game.minecraft.screen.mouseScrolled(300, 150, 0, -1);
        game.minecraft.screen.mouseScrolled(300, 150, 0, -1);
        // With four offers and three rows the list can move at most one offer, so after two
        // scrolls the rows are expected to show offers two to four.
        assertEquals(List.of("Wheat", "Emerald", "Wheat", "Emerald", "Emerald", "Iron Sword"),
                game.render(0, 0).drawnItems().stream().map(stack -> stack.getHoverName().getString()).toList());
        // The point 285, 182 (113 + 2 × 32 + 5) lies over the result of the third visible row; an
        // iron sword holds 250 durability, so 50 damage leaves 200.
        assertEquals(List.of("Iron Sword", "Durability: 200 / 250"),
                game.render(285, 113 + 2 * 32 + 5).tooltip().stream().map(Component::getString).toList());
    }

    @Test
    void locateTellsWhereTheVillagerIs() {
        discover(VillagerProfession.FARMER, 1, 4);
        game.tick(10);
        press("Farmer Lv.1", "Locate");
        // The farmer spawned at x 4 is still loaded, so its live position and dimension are
        // expected.
        assertEquals(List.of("Villager located! Current location:", "X: 4  Y: 64  Z: 0", "Dimension: minecraft:overworld"), game.chat());
    }

    @Test
    void locateGivesTheLastKnownPlaceOfAnUnloadedVillagerAndDropsAnUnknownOne() {
        Villager farmer = discover(VillagerProfession.FARMER, 1, 4);
        // Never near a player, so the registry never recorded it
        Villager unknown = discover(VillagerProfession.ARMORER, 1, 100);
        game.tick(10);
        // The ten ticks after the move let the new place be recorded before discard unloads the
        // farmer, so 6, not 4, is expected as the last known X.
        farmer.setPos(6, 64, 0);
        game.tick(10);
        farmer.discard();

        press("Farmer Lv.1", "Locate");
        press("Armorer Lv.1", "Locate");
        // The answers arrive in press order; the unknown armorer's entry is also expected to be
        // dropped from the client's data.
        assertEquals(List.of("Villager is not currently loaded. Last known location:", "X: 6  Y: 64  Z: 0",
                "Dimension: minecraft:overworld", "Villager could not be found."), game.chat());
        assertNull(ClientVillagerDataManager.getVillager(unknown.getUUID()));
    }

    @Test
    void tradeOpensTheVillagersMerchantMenu() {
        Villager farmer = discover(VillagerProfession.FARMER, 1, 4);
        game.tick(10);
        press("Farmer Lv.1", "Trade");
        // The menu is expected to belong to this very farmer, with the player set as its trader
        // and the first offer's base cost still 20 wheat.
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, game.player().containerMenu);
        assertSame(farmer, menu.getTrader());
        assertSame(game.player(), farmer.getTradingPlayer());
        assertEquals(20, menu.getOffers().get(0).getBaseCostA().getCount());
    }

    @Test
    void tradeIsRefusedForAnUnloadedBusyOrUnknownVillagerAndAGoneTraderIsReleased() {
        Villager unloaded = discover(VillagerProfession.FARMER, 1, 4);
        Villager busy = discover(VillagerProfession.LIBRARIAN, 1, 5);
        discover(VillagerProfession.ARMORER, 1, 100);
        game.tick(10);
        unloaded.discard();
        ServerPlayer bob = game.join("Bob");
        // Bob opening a trade with the librarian is what makes it busy for the main player.
        bob.interactOn(busy, InteractionHand.MAIN_HAND);

        press("Farmer Lv.1", "Trade");
        press("Librarian Lv.1", "Trade");
        press("Armorer Lv.1", "Trade");
        // One refusal per press, in order; none of them may open a menu, so the player's container
        // stays the inventory.
        assertEquals(List.of("This villager is not currently loaded.", "This villager is busy trading with another player.",
                "Villager data is no longer available."), game.chat());
        assertSame(game.player().inventoryMenu, game.player().containerMenu);

        // Once Bob is gone the librarian must no longer count as busy, so the same press now makes
        // the main player its trader.
        bob.kill();
        press("Librarian Lv.1", "Trade");
        assertSame(game.player(), busy.getTradingPlayer());
    }

    @Test
    void removeDropsTheVillagerFromThePlayersLists() {
        Villager farmer = discover(VillagerProfession.FARMER, 1, 4);
        discover(VillagerProfession.LIBRARIAN, 1, 4);
        // Saving first clears the dirty flag, so isDirty below shows that the removal itself
        // marked the data for saving.
        game.server.overworld().getDataStorage().save();
        openBoard();
        // Remove is not sent through press, since the board is expected to stay open and to list
        // what remains after one tick.
        game.clickButton("Farmer Lv.1");
        game.clickButton("Remove");
        game.tick(1);

        assertFalse(VillagerTradeSavedData.get(game.server).getPlayerData(game.player().getUUID()).hasDiscovered(farmer.getUUID()));
        assertTrue(VillagerTradeSavedData.get(game.server).isDirty());
        assertNull(ClientVillagerDataManager.getVillager(farmer.getUUID()));
        assertEquals(List.of("Librarian Lv.1"), villagerButtons());
    }
}
