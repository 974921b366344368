/*
 * Tests that discovered villagers and the villager registry survive a restart, and that
 * disconnecting empties the client's villager, trade and inbox stores. BootedGame supplies the
 * running `game`. villagerState turns every player's discovered villagers and every registry
 * record into one map, so the state before and after a restart can be compared with a single
 * equals.
 */
package com.jalnoro.aerotradesystem.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.BootedGame;
import com.jalnoro.aerotradesystem.Game;
import com.jalnoro.aerotradesystem.client.ClientPlayerTradeManager;
import com.jalnoro.aerotradesystem.client.ClientTradeInboxManager;
import com.jalnoro.aerotradesystem.client.ClientVillagerDataManager;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;
import com.jalnoro.aerotradesystem.menu.PlayerTradeCreateMenu;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateOpenPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class LeavingTheWorldTest extends BootedGame {
    /** Every player's personal list and the global registry, as comparable values. */
    private static Map<String, Object> villagerState(MinecraftServer server) {
        // Personal records are keyed "player/villager" and registry records "registry/villager".
        // Each value is a list of position, dimension and trade data, so map equality compares all
        // three.
        Map<String, Object> state = new HashMap<>();
        VillagerTradeSavedData.get(server).getAllPlayerData().forEach((player, data) -> data.getDiscoveredVillagers().forEach(
                (villager, record) -> state.put(player + "/" + villager,
                        List.of(record.getLastKnownPosition(), record.getDimension(), record.getTradeData()))));
        VillagerRegistry.getVillagers(server.overworld()).forEach((villager, record) -> state.put("registry/" + villager,
                List.of(record.getLastKnownPosition(), record.getDimension(), record.getTradeData())));
        return state;
    }

    @Test
    void discoveredVillagersAndTheRegistryAreSavedWithTheWorld() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // A damaged, enchanted sword as an offer result checks that item components come back
        // after the restart.
        sword.setDamageValue(40);
        sword.enchant(game.server.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.SHARPNESS.location()).orElseThrow(), 3);
        // The third argument is the x position; the second also appears after the profession in
        // the villager's trade data.
        Villager smith = game.spawnVillager(VillagerProfession.WEAPONSMITH, 3, 4,
                new MerchantOffer(new ItemStack(Items.EMERALD, 12), new ItemStack(Items.DIAMOND), sword, 3));
        smith.setCustomName(Component.literal("Smithy"));
        Villager farmer = game.spawnVillager(VillagerProfession.FARMER, 1, 9, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16));
        ServerPlayer bob = game.join("Bob");
        game.discover(game.player(), smith);
        game.discover(bob, smith);
        game.discover(bob, farmer);
        game.tick(10);
        Map<String, Object> before = villagerState(game.server);

        // The restart replaces `game`; the villager objects from before are only used for their
        // UUIDs.
        game = game.restart("Alice");

        // Three personal records (Alice's smith, Bob's smith and farmer) plus two registry records
        // for the smith and the farmer give 5.
        assertEquals(5, before.size());
        assertEquals(before, villagerState(game.server));
        // Reads the first offer result from Alice's saved record of the smith, which should still
        // be the damaged, enchanted sword.
        ItemStack saved = VillagerTradeSavedData.get(game.server).getPlayerData(game.player().getUUID())
                .getVillager(smith.getUUID()).getTradeData().getTrades().get(0).getResult();
        assertEquals(40, saved.getDamageValue());
        assertTrue(saved.isEnchanted());
    }

    @Test
    void leavingClearsTheClientsVillagersTradesAndInbox() {
        // Discovering a farmer puts a villager into the client store before the disconnect.
        game.discover(game.player(), game.spawnVillager(VillagerProfession.FARMER, 1, 4, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16)));
        // Alice posts two trades and Bob takes one, so her client has a trade on the board and an inbox entry
        for (int trade = 0; trade < 2; trade++) {
            // Each pass asks the server to open the create menu, then ticks so the menu is open
            // before the cast below; without that tick the cast would fail.
            PacketDistributor.sendToServer(new PlayerTradeCreateOpenPayload());
            game.tick(1);
            ((PlayerTradeCreateMenu) game.player().containerMenu).getOfferingContainer().setItem(0, new ItemStack(Items.DIAMOND));
            // Sends the create request for the diamond just placed in slot 0 of the offering
            // container, asking for 1 wheat.
            PacketDistributor.sendToServer(new PlayerTradeCreatePayload(List.of(new RequestedItem(Items.WHEAT, 1, false, Map.of()))));
            game.tick(1);
        }
        ServerPlayer bob = game.join("Bob");
        // Bob gets the single wheat he needs to pay.
        bob.getInventory().add(new ItemStack(Items.WHEAT));
        UUID taken = ClientPlayerTradeManager.getTrades().get(0).getTradeUUID();
        // Delivers the accept as a serverbound packet from Bob, as if his client had sent it.
        NetworkRegistry.deliver(new PlayerTradeRequestPayload(taken, PlayerTradeRequestPayload.Action.ACCEPT), PacketFlow.SERVERBOUND, bob, game.server);
        game.tick(1);
        assertFalse(ClientVillagerDataManager.getVillagers().isEmpty());
        assertFalse(ClientPlayerTradeManager.getTrades().isEmpty());
        assertTrue(ClientTradeInboxManager.hasEntries());

        // The disconnect alone, with no tick, must empty all three client stores.
        game.minecraft.disconnect();

        assertTrue(ClientVillagerDataManager.getVillagers().isEmpty());
        assertTrue(ClientPlayerTradeManager.getTrades().isEmpty());
        assertFalse(ClientTradeInboxManager.hasEntries());
    }
}
