package com.jalnoro.aerotradesystem.data;

import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/**
 * Represents a single player's discovered villagers and their trade data.
 * This is the core data structure that persists across sessions.
 */
public class PlayerVillagerData {
    /**
     * Keyed by villager UUID, so each player holds at most one record per villager.
     */
    private final Map<UUID, VillagerRecord> discoveredVillagers;

    public PlayerVillagerData() {
        this.discoveredVillagers = new HashMap<>();
    }

    /**
     * Adds a newly discovered villager to the player's collection.
     * Returns true if this was a new discovery, false if already discovered.
     */
    public boolean addVillager(Villager villager, VillagerTradeData tradeData) {
        UUID villagerUUID = villager.getUUID();

        // An existing record is left unchanged here; refreshing it is updateVillager's job.
        if (discoveredVillagers.containsKey(villagerUUID)) {
            return false; // Already discovered
        }

        // Position and dimension are taken as of discovery and stay as they are until
        // updateVillager runs.
        VillagerRecord record = new VillagerRecord(
                villagerUUID,
                villager.blockPosition(),
                villager.level().dimension(),
                tradeData
        );

        discoveredVillagers.put(villagerUUID, record);
        return true;
    }

    /**
     * Checks if the player has discovered a specific villager.
     */
    public boolean hasDiscovered(UUID villagerUUID) {
        return discoveredVillagers.containsKey(villagerUUID);
    }

    /**
     * Gets a villager record by its UUID.
     */
    public VillagerRecord getVillager(UUID villagerUUID) {
        return discoveredVillagers.get(villagerUUID);
    }

    /**
     * Removes a villager from the player's collection.
     */
    public boolean removeVillager(UUID villagerUUID) {
        // True only if a record existed and was removed.
        return discoveredVillagers.remove(villagerUUID) != null;
    }

    /**
     * Updates the position, dimension and trade data for an existing villager.
     * Returns true if any of them changed, false if unchanged or not discovered.
     */
    public boolean updateVillager(Villager villager, VillagerTradeData tradeData) {
        UUID villagerUUID = villager.getUUID();
        // Villagers that were never discovered are not added here; the method returns false
        // instead.
        VillagerRecord record = discoveredVillagers.get(villagerUUID);

        if (record == null) {
            return false;
        }

        BlockPos newPosition = villager.blockPosition();
        ResourceKey<Level> newDimension = villager.level().dimension();

        // Check if position, dimension or trades changed
        boolean tradesChanged = !record.getLastKnownPosition().equals(newPosition) ||
                !record.getDimension().equals(newDimension) ||
                !record.getTradeData().equals(tradeData);

        // The comparison above must run before these setters, because afterwards it would see the
        // new values and always report no change. The fields are written even when nothing
        // changed.
        record.setLastKnownPosition(newPosition);
        record.setDimension(newDimension);
        record.setTradeData(tradeData);

        return tradesChanged;
    }

    /**
     * Gets all discovered villagers.
     */
    public Map<UUID, VillagerRecord> getDiscoveredVillagers() {
        // This is the live map, not a copy. load fills it directly, which skips the duplicate
        // check in addVillager. Nothing in this class marks the saved data dirty.
        return discoveredVillagers;
    }

    /**
     * Represents a discovered villager and their last known state.
     */
    public static class VillagerRecord {
        private final UUID villagerUUID;
        private BlockPos lastKnownPosition;
        private ResourceKey<Level> dimension;
        private VillagerTradeData tradeData;

        public VillagerRecord(UUID villagerUUID, BlockPos lastKnownPosition,
                              ResourceKey<Level> dimension, VillagerTradeData tradeData) {
            this.villagerUUID = villagerUUID;
            this.lastKnownPosition = lastKnownPosition;
            this.dimension = dimension;
            this.tradeData = tradeData;
        }

        public UUID getVillagerUUID() {
            return villagerUUID;
        }

        public BlockPos getLastKnownPosition() {
            return lastKnownPosition;
        }

        public void setLastKnownPosition(BlockPos position) {
            this.lastKnownPosition = position;
        }

        public ResourceKey<Level> getDimension() {
            return dimension;
        }

        public void setDimension(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }

        public VillagerTradeData getTradeData() {
            return tradeData;
        }

        public void setTradeData(VillagerTradeData tradeData) {
            this.tradeData = tradeData;
        }
    }
}
