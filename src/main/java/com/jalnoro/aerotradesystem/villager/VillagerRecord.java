/*
 * Holds the mutable entry that the registry and its saved data keep for one villager: a trade
 * snapshot plus the last known block position and dimension, keyed by a fixed UUID. update
 * replaces all three mutable fields, while updateLocation changes only position and dimension and
 * keeps the existing snapshot.
 */
package com.jalnoro.aerotradesystem.villager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class VillagerRecord {
    /**
     * Final, because it matches the key under which the record is stored in VillagerSavedData.
     */
    private final UUID villagerUUID;
    private VillagerTradeData tradeData;
    private BlockPos lastKnownPosition;
    private ResourceKey<Level> dimension;

    public VillagerRecord(UUID villagerUUID, VillagerTradeData tradeData, BlockPos lastKnownPosition, ResourceKey<Level> dimension) {
        this.villagerUUID = villagerUUID;
        this.tradeData = tradeData;
        this.lastKnownPosition = lastKnownPosition;
        this.dimension = dimension;
    }

    public UUID getVillagerUUID() { return villagerUUID; }
    public VillagerTradeData getTradeData() { return tradeData; }
    public BlockPos getLastKnownPosition() { return lastKnownPosition; }
    public ResourceKey<Level> getDimension() { return dimension; }

    public void update(VillagerTradeData tradeData, BlockPos lastKnownPosition, ResourceKey<Level> dimension) {
        this.tradeData = tradeData;
        this.lastKnownPosition = lastKnownPosition;
        this.dimension = dimension;
    }

    /**
     * Used by location-only refreshes; tradeData stays as it was.
     */
    public void updateLocation(BlockPos lastKnownPosition, ResourceKey<Level> dimension) {
        this.lastKnownPosition = lastKnownPosition;
        this.dimension = dimension;
    }
}
