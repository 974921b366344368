/*
 * Writes a config file before boot, then checks that its maxTradesPerPlayer value of 2 is both
 * what the game shows and what it enforces. The limit is met from two sides: the server refuses a
 * third posted trade from one player, and the board's Create Trade button refuses a player who
 * already holds two. The limit counts per player, so Alice can still post her two trades after
 * Bob's two are saved.
 */
package com.jalnoro.aerotradesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.trade.PlayerTradeSavedData;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path gameDirectory;

    @Test
    void maxTradesPerPlayerSetInTheFileIsTheLimitOnTheNextStart() throws Exception {
        Files.createDirectories(gameDirectory.resolve("config"));
        // The file is written before Game.boot, so the value is already in place when the game
        // starts.
        Files.writeString(gameDirectory.resolve("config/aerotradesystem-common.toml"), "maxTradesPerPlayer = 2\n");
        Game game = Game.boot(gameDirectory, "Alice");

        ModContainer mod = ModLoader.getMods().get(0);
        // The config screen comes from the first loaded mod's screen factory, and orElseThrow
        // fails the test if that mod registers none.
        game.minecraft.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, null));
        assertTrue(game.screenText(0, 0).contains("maxTradesPerPlayer = 2"));

        // The server refuses Bob's third trade
        ServerPlayer bob = game.join("Bob");
        RequestedItem emerald = new RequestedItem(Items.EMERALD, 1, false, Map.of());
        for (int trade = 0; trade < 3; trade++) {
            game.postTrade(bob, List.of(new ItemStack(Items.DIAMOND)), emerald);
        }
        // Three posts against a limit of 2 leave exactly two saved trades, and Bob gets one
        // refusal message.
        assertEquals(2, PlayerTradeSavedData.get(game.server).getTrades().size());
        assertEquals(List.of("Trade creation failed: You can only have 2 active trades."),
                bob.connection.getSystemMessages().stream().map(Component::getString).toList());

        // Alice's board, at her two trades, opens no create screen
        game.postTrade(game.player(), List.of(new ItemStack(Items.WHEAT)), emerald);
        game.postTrade(game.player(), List.of(new ItemStack(Items.WHEAT)), emerald);
        game.render(0, 0);
        game.clickButton("Create Trade");
        // The refusal is already in chat with no tick run after the click, and the screen is
        // closed instead of being replaced by the create screen.
        assertEquals(List.of("You are already at the maximum of 2 active trades. You cannot create a new trade."), game.chat());
        assertEquals(null, game.minecraft.screen);
    }
}
