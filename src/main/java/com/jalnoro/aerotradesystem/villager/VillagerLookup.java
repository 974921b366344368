/*
 * Resolves a stored VillagerRecord to a live Villager by looking up its recorded UUID in the level
 * of its recorded dimension; isVillagerLoaded is the boolean form of the same check.
 */
package com.jalnoro.aerotradesystem.villager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public class VillagerLookup {

    public static Optional<Villager> findLoadedVillager(MinecraftServer server, VillagerRecord record) {
        if (record == null) return Optional.empty();

        ServerLevel level = server.getLevel(record.getDimension());
        // The recorded dimension may not be available on this server.
        if (level == null) return Optional.empty();

        UUID villagerUUID = record.getVillagerUUID();
        Entity entity = level.getEntity(villagerUUID);

        // A null result, an entity of another type, or a removed or dying villager all count as
        // not loaded.
        if (entity instanceof Villager villager) {
            if (!villager.isRemoved() && !villager.isDeadOrDying()) {
                return Optional.of(villager);
            }
        }

        return Optional.empty();
    }

    public static boolean isVillagerLoaded(MinecraftServer server, VillagerRecord record) {
        return findLoadedVillager(server, record).isPresent();
    }
}
