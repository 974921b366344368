/*
 * Tests when a villager becomes discovered for a player and what the client receives. Trading
 * opens on right-click through interactOn, and a tick lets the server's update reach the client
 * store. discovered reads the player's list in VillagerTradeSavedData on the server, so server and
 * client results are checked separately.
 */
package com.jalnoro.aerotradesystem.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.BootedGame;
import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.TradeData;
import com.jalnoro.aerotradesystem.client.ClientVillagerDataManager;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class VillagerDiscoveryTest extends BootedGame {
    private boolean discovered(ServerPlayer player, Villager villager) {
        return VillagerTradeSavedData.get(game.server).getPlayerData(player.getUUID()).hasDiscovered(villager.getUUID());
    }

    @Test
    void tradingWithAVillagerDiscoversItForThePlayerAndHisClient() {
        // The second offer allows 1 use, so one increaseUses sells it out; its expected trade data
        // has 1 use out of 1 and the flag set to true.
        MerchantOffer soldOut = Game.offer(Items.EMERALD, 5, Items.ENCHANTED_BOOK, 1, 1);
        soldOut.increaseUses();
        Villager villager = game.spawnVillager(VillagerProfession.LIBRARIAN, 3, 4,
                new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.EMERALD, 2), new ItemStack(Items.BREAD, 6), 16),
                soldOut);
        villager.setCustomName(Component.literal("Librarian Lee"));

        // The right-click opens trading, which is what discovers the villager.
        game.player().interactOn(villager, InteractionHand.MAIN_HAND);
        game.tick(1);

        assertTrue(discovered(game.player(), villager));
        // Discovery marks the saved data dirty, so it is written with the world.
        assertTrue(VillagerTradeSavedData.get(game.server).isDirty());
        VillagerTradeData onClient = ClientVillagerDataManager.getVillager(villager.getUUID());
        // The client's record carries both offers in order, the 3 passed at spawn, and the custom
        // name.
        assertEquals(new VillagerTradeData(villager.getUUID(), VillagerProfession.LIBRARIAN, 3, List.of(
                new TradeData(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.EMERALD, 2), new ItemStack(Items.BREAD, 6), 0, 16, false),
                new TradeData(new ItemStack(Items.EMERALD, 5), ItemStack.EMPTY, new ItemStack(Items.ENCHANTED_BOOK), 1, 1, true)),
                "Librarian Lee"), onClient);
        // The client holds an equal but separate object, not the server's own record.
        assertNotSame(VillagerTradeSavedData.get(game.server).getPlayerData(game.player().getUUID())
                .getVillager(villager.getUUID()).getTradeData(), onClient);
    }

    @Test
    void onlyAVillagerWithOffersThatTradesWithThePlayerIsDiscovered() {
        // A nitwit is spawned without any offers.
        Villager withoutOffers = game.spawnVillager(VillagerProfession.NITWIT, 1, 2);
        game.player().interactOn(withoutOffers, InteractionHand.MAIN_HAND);
        game.tick(1);
        assertFalse(discovered(game.player(), withoutOffers));
        // Nothing is stored on the server or sent to the client for it.
        assertNull(ClientVillagerDataManager.getVillager(withoutOffers.getUUID()));

        // Bob's trade started first, so Alice's right-click opens nothing and discovers nothing for her
        ServerPlayer bob = game.join("Bob");
        Villager farmer = game.spawnVillager(VillagerProfession.FARMER, 1, 3, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16));
        // Bob clicks first, so the farmer is busy trading with him when Alice clicks.
        bob.interactOn(farmer, InteractionHand.MAIN_HAND);
        game.player().interactOn(farmer, InteractionHand.MAIN_HAND);
        game.tick(1);
        assertTrue(discovered(bob, farmer));
        assertFalse(discovered(game.player(), farmer));
        assertNull(ClientVillagerDataManager.getVillager(farmer.getUUID()));
    }

    @Test
    void tradingAgainWithADiscoveredVillagerSendsItsNewTradesToTheClient() {
        Villager farmer = game.discover(game.player(), game.spawnVillager(VillagerProfession.FARMER, 1, 3,
                Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16)));
        // Uses go from 0 to 1 after the villager is already discovered.
        farmer.getOffers().get(0).increaseUses();
        game.player().interactOn(farmer, InteractionHand.MAIN_HAND);
        // The record the click updates is then current, so no later detector pass would send it either
        game.tick(10);
        // The client shows 1 use after ticking, so the second click sent the updated record.
        assertEquals(1, ClientVillagerDataManager.getVillager(farmer.getUUID()).getTrades().get(0).getUses());
    }
}
