/*
 * Adds an operator command that looks up a villager by UUID and reports what the server knows
 * about it. The UUID is parsed and looked up in the saved registry for the command's level, and
 * the saved position and dimension are printed. Then the live world is checked, and if the
 * villager is loaded its current block position is printed as well.
 */
package com.jalnoro.aerotradesystem;

import com.jalnoro.aerotradesystem.villager.VillagerLookup;
import com.jalnoro.aerotradesystem.villager.VillagerRecord;
import com.jalnoro.aerotradesystem.villager.VillagerRegistry;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class VillagerDebugCommands {
    public static void registerCommands(RegisterCommandsEvent event) {
        // Builds /aerotrade debug villager <uuid>; requires(hasPermission(2)) hides the whole tree
        // from sources below permission level 2, and word() reads one unquoted token, which is
        // enough for hyphenated UUID text.
        event.getDispatcher().register(
                Commands.literal("aerotrade")
                        .requires(source -> source.hasPermission(2))

                        .then(Commands.literal("debug")
                                .then(Commands.literal("villager")
                                        .then(Commands.argument("uuid", StringArgumentType.word())
                                                .executes(context ->
                                                        inspectVillager(
                                                                context.getSource(),
                                                                StringArgumentType.getString(
                                                                        context,
                                                                        "uuid"
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Returns 1 when the villager is in the registry and 0 on a bad UUID or a missing record, and
     * Brigadier reports that as the command's result.
     */
    private static int inspectVillager(CommandSourceStack source, String uuidString) {
        UUID uuid;

        try {
            uuid = UUID.fromString(uuidString);
        } catch (IllegalArgumentException exception) {
            // Malformed text such as "abc" ends here with a failure message instead of an
            // exception reaching the player.
            source.sendFailure(Component.literal("Invalid UUID: " + uuidString));
            return 0;
        }

        ServerLevel level = source.getLevel();

        // The source's level is passed along with the UUID; a null result means there is no saved
        // record.
        VillagerRecord record = VillagerRegistry.getVillager(uuid, level);

        if (record == null) {
            source.sendFailure(
                    Component.literal(
                            "No villager with UUID " + uuid + " exists in the saved registry."
                    )
            );

            return 0;
        }

        // Passing false keeps each line from being broadcast to other operators.
        source.sendSuccess(() ->
                Component.literal( "Villager found in saved registry."),
                false
        );

        source.sendSuccess(() ->
                Component.literal("UUID: " + record.getVillagerUUID()),
                false
        );

        source.sendSuccess(() ->
                Component.literal("Saved position: " + record.getLastKnownPosition()),
                false
        );

        source.sendSuccess(() ->
                Component.literal(
                        "Saved dimension: " + record.getDimension().location()
                ),
                false
        );

        // Saved data and live data can differ: the record gives the last known position, while
        // this lookup finds the entity only if it is currently loaded.
        Optional<Villager> loadedVillager =
                VillagerLookup.findLoadedVillager(
                        source.getServer(),
                        record
                );

        if (loadedVillager.isPresent()) {
            Villager villager = loadedVillager.get();

            source.sendSuccess(() ->
                    Component.literal("Currently loaded: YES"),
                    false
            );

            source.sendSuccess(() ->
                    Component.literal(
                            "Current position: " + villager.blockPosition()
                    ),
                    false
            );
        } else {
            source.sendSuccess(() ->
                    Component.literal("Currently loaded: NO"),
                    false
            );
        }

        return 1;
    }
}
