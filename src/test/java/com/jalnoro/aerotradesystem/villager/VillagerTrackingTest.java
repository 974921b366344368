/*
 * Tests the server-side villager tracking as ticks pass. It checks that villagers near players
 * enter the registry, that moves and new offer uses reach every discoverer's personal list and
 * client, that logging in sends a player's list, and that a killed villager is dropped everywhere.
 * discoveredFarmer spawns a farmer at the given x with an offer that allows 2 uses and has the
 * player discover it. personalList reads that player's list from the saved data.
 */
package com.jalnoro.aerotradesystem.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.BootedGame;
import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.client.ClientVillagerDataManager;
import com.jalnoro.aerotradesystem.data.PlayerVillagerData;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class VillagerTrackingTest extends BootedGame {
    private Villager discoveredFarmer(ServerPlayer player, double x) {
        // With 2 allowed uses, two increaseUses calls sell the offer out.
        return game.discover(player, game.spawnVillager(VillagerProfession.FARMER, 1, x, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 2)));
    }

    private PlayerVillagerData personalList(ServerPlayer player) {
        return VillagerTradeSavedData.get(game.server).getPlayerData(player.getUUID());
    }

    @Test
    void villagersNearPlayersAreRecordedAndDiscoveredOnesKeptCurrent() {
        Villager villager = discoveredFarmer(game.player(), 4);
        game.tick(10);
        // Saving here clears the dirty flag, so the dirty check after the move shows that the move
        // set it again.
        game.server.overworld().getDataStorage().save();
        villager.setPos(10, 65, 3);
        game.tick(10);
        // After 10 ticks the new position is in both the registry and Alice's personal record.
        assertEquals(new BlockPos(10, 65, 3), VillagerRegistry.getVillager(villager.getUUID(), game.server.overworld()).getLastKnownPosition());
        assertEquals(new BlockPos(10, 65, 3), personalList(game.player()).getVillager(villager.getUUID()).getLastKnownPosition());
        assertTrue(VillagerTradeSavedData.get(game.server).isDirty());

        villager.getOffers().get(0).increaseUses();
        villager.getOffers().get(0).increaseUses();
        game.tick(10);
        // Two uses out of 2 reach the client as out of stock, and the personal record counts 2
        // uses.
        assertTrue(ClientVillagerDataManager.getVillager(villager.getUUID()).getTrades().get(0).isOutOfStock());
        assertEquals(2, personalList(game.player()).getVillager(villager.getUUID()).getTradeData().getTrades().get(0).getUses());
    }

    @Test
    void onlyVillagersWithin32BlocksAreRecordedAndOnlyTheirDiscoverersUpdated() {
        // x = 32.4 falls within the 32-block range the test name gives, and x = 33 falls outside
        // it.
        Villager near = game.spawnVillager(VillagerProfession.FARMER, 1, 32.4, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 2));
        Villager far = game.spawnVillager(VillagerProfession.FARMER, 1, 33, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 2));
        game.tick(10);
        assertTrue(VillagerRegistry.contains(near.getUUID(), game.server.overworld()));
        assertFalse(VillagerRegistry.contains(far.getUUID(), game.server.overworld()));
        // Being in the registry does not make a villager discovered, so the client gets nothing
        // for it.
        assertNull(ClientVillagerDataManager.getVillager(near.getUUID()));

        // Bob discovered it, Alice did not: a change reaches Bob's record only
        ServerPlayer bob = game.join("Bob");
        Villager bobs = discoveredFarmer(bob, 5);
        // Bob's farmer, at x = 5, gets one use after his discovery.
        bobs.getOffers().get(0).increaseUses();
        game.tick(10);
        assertEquals(1, personalList(bob).getVillager(bobs.getUUID()).getTradeData().getTrades().get(0).getUses());
        // Alice never discovered Bob's farmer, so neither her list nor her client learns of it.
        assertFalse(personalList(game.player()).hasDiscovered(bobs.getUUID()));
        assertNull(ClientVillagerDataManager.getVillager(bobs.getUUID()));
    }

    @Test
    void aPlayerWhoLogsInGetsHisDiscoveredVillagers() {
        Villager villager = discoveredFarmer(game.player(), 4);
        game.minecraft.disconnect();
        // Reconnecting alone must refill the client store with her saved record.
        game.minecraft.joinServer(game.server);
        assertEquals(personalList(game.player()).getVillager(villager.getUUID()).getTradeData(),
                ClientVillagerDataManager.getVillager(villager.getUUID()));
    }

    @Test
    void aKilledVillagerIsDroppedEverywhere() {
        ServerPlayer bob = game.join("Bob");
        Villager villager = discoveredFarmer(game.player(), 4);
        game.discover(bob, villager);
        game.tick(10);
        assertTrue(personalList(bob).hasDiscovered(villager.getUUID()));
        assertNotNull(ClientVillagerDataManager.getVillager(villager.getUUID()));
        // Bob leaves the server before the kill, and his saved record must still be dropped.
        game.server.getPlayerList().remove(bob);

        // No tick follows the kill, so the removal checked below happens as soon as the villager
        // dies.
        villager.kill();

        assertFalse(VillagerRegistry.contains(villager.getUUID(), game.server.overworld()));
        assertFalse(personalList(game.player()).hasDiscovered(villager.getUUID()));
        assertFalse(personalList(bob).hasDiscovered(villager.getUUID()));
        assertNull(ClientVillagerDataManager.getVillager(villager.getUUID()));
    }
}
