/*
 * Tests the /aerotrade debug villager command: its report for a villager in the saved registry,
 * the permission level it needs, and its replies for a malformed UUID or an unknown one. Before
 * each test a farmer is spawned at x = 4 and ticked so that it is recorded. runAs clears the
 * player's system messages before running, so only that command's replies are returned.
 */
package com.jalnoro.aerotradesystem.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnoro.aerotradesystem.BootedGame;
import com.jalnoro.aerotradesystem.Game;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VillagerDebugCommandTest extends BootedGame {
    Villager villager;

    @BeforeEach
    void recordAVillager() {
        villager = game.spawnVillager(VillagerProfession.FARMER, 1, 4, Game.offer(Items.WHEAT, 20, Items.EMERALD, 1, 16));
        game.tick(10);
    }

    private List<String> runAs(ServerPlayer player, String command) {
        player.connection.getSystemMessages().clear();
        // The command runs from the player's own command source, so it gets the player's
        // permission level.
        game.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.connection.getSystemMessages().stream().map(Component::getString).toList();
    }

    @Test
    void anOpInspectsAVillagerInTheRegistry() {
        // Moving the villager after it was recorded makes the report show both values: saved x =
        // 4, current x = 6.
        villager.setPos(6, 64, 0);
        // Making Alice an operator gives her the permission the command needs.
        game.server.getPlayerList().op(game.player());
        assertEquals(List.of("Villager found in saved registry.", "UUID: " + villager.getUUID(),
                "Saved position: BlockPos{x=4, y=64, z=0}", "Saved dimension: minecraft:overworld",
                "Currently loaded: YES", "Current position: BlockPos{x=6, y=64, z=0}"),
                runAs(game.player(), "/aerotrade debug villager " + villager.getUUID()));
    }

    @Test
    void theCommandNeedsLevelTwoAndAWellFormedKnownUuid() {
        String command = "/aerotrade debug villager " + villager.getUUID();
        // Below the required level the command is not found at all: level 0 for Alice and level 1
        // both get the unknown command error.
        assertTrue(runAs(game.player(), command).get(0).startsWith("Unknown or incomplete command"));
        assertTrue(game.runCommand(1, command).get(0).startsWith("Unknown or incomplete command"));

        // After the villager is discarded the registry entry stays; the report says it is not
        // loaded and has no current position line.
        villager.discard();
        assertEquals(List.of("Villager found in saved registry.", "UUID: " + villager.getUUID(),
                "Saved position: BlockPos{x=4, y=64, z=0}", "Saved dimension: minecraft:overworld", "Currently loaded: NO"),
                game.runCommand(2, command));
        assertEquals(List.of("Invalid UUID: not-a-uuid"), game.runCommand(4, "/aerotrade debug villager not-a-uuid"));
        // A well-formed UUID that no spawned villager has.
        String unknown = "00000000-0000-0000-0000-000000000001";
        assertEquals(List.of("No villager with UUID " + unknown + " exists in the saved registry."),
                game.runCommand(4, "/aerotrade debug villager " + unknown));
    }
}
