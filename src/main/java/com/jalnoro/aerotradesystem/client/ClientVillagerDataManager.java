/*
 * Caches villager trade data on the client, keyed by villager UUID, filled and pruned by server
 * packets and emptied on logout.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientVillagerDataManager {
    private static final Map<UUID, VillagerTradeData> villagers = new HashMap<>();

    public static void updateVillager(VillagerTradeData data) {
        // A second update for the same UUID replaces the first.
        villagers.put(data.getVillagerUUID(), data);
    }

    public static VillagerTradeData getVillager(UUID villagerUUID) {
        return villagers.get(villagerUUID);
    }

    public static void removeVillager(UUID villagerUUID) {
        villagers.remove(villagerUUID);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter the cache.
     */
    public static Map<UUID, VillagerTradeData> getVillagers() {
        return villagers;
    }

    public static void clear() {
        villagers.clear();
    }
}
