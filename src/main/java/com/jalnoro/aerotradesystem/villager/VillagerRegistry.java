/*
 * Provides static create, update, lookup and remove of villager records by UUID over one
 * VillagerSavedData stored in the overworld's data storage. The instance is fetched on first use
 * through whichever level is passed and is then cached in a static field, so all dimensions share
 * one map. clear drops the cache so the next call fetches the instance again. Every mutation made
 * through these methods marks the data dirty so that the world save writes it.
 */
package com.jalnoro.aerotradesystem.villager;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class VillagerRegistry {
    private static final String DATA_NAME = "aerotradesystem_villagers";
    /**
     * Once set, this stays bound to the first server's data until clear is called.
     */
    private static VillagerSavedData savedData;

    private static VillagerSavedData getSavedData(ServerLevel level) {
        if (savedData == null) {
            // Always goes through the overworld regardless of the level passed; computeIfAbsent
            // loads the stored data or creates an empty instance through the factory.
            savedData = level.getServer().overworld().getDataStorage().computeIfAbsent(
                    VillagerSavedData.factory(), DATA_NAME);
        }
        return savedData;
    }

    public static void updateVillager(Villager villager, VillagerTradeData tradeData) {
        ServerLevel level = (ServerLevel) villager.level();
        VillagerSavedData data = getSavedData(level);

        UUID uuid = villager.getUUID();
        BlockPos position = villager.blockPosition();
        ResourceKey<Level> dimension = villager.level().dimension();

        // Inserts a record for an unknown UUID or updates the existing one in place, so there is
        // never more than one record per villager.
        VillagerRecord record = data.getVillagers().get(uuid);
        if (record == null) {
            record = new VillagerRecord(uuid, tradeData, position, dimension);
            data.getVillagers().put(uuid, record);
        } else {
            record.update(tradeData, position, dimension);
        }
        data.setDirty();
    }

    public static void updateVillagerLocation(Villager villager) {
        ServerLevel level = (ServerLevel) villager.level();
        VillagerSavedData data = getSavedData(level);

        UUID uuid = villager.getUUID();
        VillagerRecord record = data.getVillagers().get(uuid);
        // Unknown villagers are ignored here; only updateVillager creates records.
        if (record == null) return;

        record.updateLocation(villager.blockPosition(), villager.level().dimension());
        data.setDirty();
    }

    public static VillagerRecord getVillager(UUID uuid, ServerLevel level) {
        VillagerSavedData data = getSavedData(level);
        return data.getVillagers().get(uuid);
    }

    public static void removeVillager(UUID uuid, ServerLevel level) {
        VillagerSavedData data = getSavedData(level);
        // The data is marked dirty only when a record was actually removed.
        if (data.getVillagers().remove(uuid) != null) {
            data.setDirty();
        }
    }

    /**
     * Returns the live map itself, so changes made through it do not call setDirty.
     */
    public static Map<UUID, VillagerRecord> getVillagers(ServerLevel level) {
        VillagerSavedData data = getSavedData(level);
        return data.getVillagers();
    }

    public static boolean contains(UUID uuid, ServerLevel level) {
        VillagerSavedData data = getSavedData(level);
        return data.getVillagers().containsKey(uuid);
    }

    /**
     * Without this call, a later lookup would keep using the cached instance from an earlier
     * server.
     */
    public static void clear() {
        savedData = null;
    }
}
