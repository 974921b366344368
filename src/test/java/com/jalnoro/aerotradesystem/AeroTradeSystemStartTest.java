/*
 * Boots one game in a temporary directory and checks, through the game's real entry points, that
 * the mod's menu type, config file, tick handler, command and network handler are all wired up.
 * The steps share one world and must run in this order. The villager spawned and ticked here is
 * the same one that the command and the info request then look up by its UUID.
 */
package com.jalnoro.aerotradesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.menu.PlayerTradeMenuTypes;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoRequestPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AeroTradeSystemStartTest {
    @TempDir
    Path gameDirectory;

    @Test
    void launcherLoadsTheModAndEveryPartIsJoined() {
        Game game = Game.boot(gameDirectory, "Alice");

        assertNotNull(PlayerTradeMenuTypes.PLAYER_TRADE_CREATE_MENU.get());
        assertTrue(Files.exists(gameDirectory.resolve("config/aerotradesystem-common.toml")));

        // A server tick reaches the detector, which records the villager near the player
        Villager villager = game.spawnVillager(VillagerProfession.FARMER, 1, 4, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16));
        game.tick(10);

        // The command is known and finds it
        List<String> output = game.runCommand(4, "/aerotrade debug villager " + villager.getUUID());
        // Only the first line of the command's output is checked, and the UUID in the command is
        // the spawned villager's own.
        assertEquals("Villager found in saved registry.", output.get(0));

        // A payload reaches the server's handler, and its answer reaches the client
        PacketDistributor.sendToServer(new VillagerInfoRequestPayload(villager.getUUID()));
        // One tick gives the server a turn to handle the request and gives the client a turn to
        // take the reply into its chat.
        game.tick(1);
        // spawnVillager puts the villager at the given x with y 64 and z 0, so the x of 4 above
        // reads back as "X: 4  Y: 64  Z: 0".
        assertEquals(List.of("Villager located! Current location:", "X: 4  Y: 64  Z: 0", "Dimension: minecraft:overworld"),
                game.chat());
    }
}
