/*
 * Keeps, for each player, the villagers that player has discovered, and converts that data to and
 * from NBT so it is stored with the world. get fetches the single instance from the overworld's
 * data storage, which builds an empty one through create or reads a saved one through load.
 * Callers then use getPlayerData to fetch or add a player's PlayerVillagerData. save writes every
 * player, villager record and trade under the same keys that load reads, so a key renamed on one
 * side must be renamed on the other. In this class only removePlayer calls setDirty; edits made
 * through the returned maps are not flagged here.
 */
package com.jalnoro.aerotradesystem.data;

import com.jalnoro.aerotradesystem.TradeData;
import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent storage for player-discovered villager trade data.
 * This is saved and loaded with the world, ensuring trade data persists
 * across game sessions even if original villagers are gone.
 */
public class VillagerTradeSavedData extends SavedData {

    /**
     * Key of this data in the world's data storage; changing it means existing worlds no longer
     * find their saved villagers.
     */
    private static final String DATA_NAME = "aerotradesystem_player_villagers";

    // Store each player's discovered villagers by their UUID
    private final Map<UUID, PlayerVillagerData> playerData;

    public VillagerTradeSavedData() {
        this.playerData = new HashMap<>();
    }

    /**
     * Gets or creates the VillagerTradeSavedData instance for the server.
     */
    public static VillagerTradeSavedData get(MinecraftServer server) {
        // computeIfAbsent returns the already loaded instance if there is one, otherwise reads the
        // stored tag through load, or calls create when nothing is stored. Going through the
        // overworld gives one instance for the whole server, whatever dimension the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        VillagerTradeSavedData::create,
                        VillagerTradeSavedData::load
                ),
                DATA_NAME
        );
    }

    public static VillagerTradeSavedData create() {
        return new VillagerTradeSavedData();
    }

    /**
     * Rebuilds each record and puts it straight into the player's map, because addVillager needs a
     * live Villager entity, which is not available at load time.
     */
    public static VillagerTradeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        VillagerTradeSavedData data = new VillagerTradeSavedData();

        // getList returns an empty list when the key is missing or holds another element type, so
        // an empty tag loads as no players.
        ListTag playerList = tag.getList("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < playerList.size(); i++) {
            CompoundTag playerTag = playerList.getCompound(i);
            UUID playerUUID = playerTag.getUUID("UUID");

            PlayerVillagerData playerVillagerData = new PlayerVillagerData();

            ListTag villagerList = playerTag.getList("Villagers", Tag.TAG_COMPOUND);
            for (int j = 0; j < villagerList.size(); j++) {
                CompoundTag villagerTag = villagerList.getCompound(j);

                UUID villagerUUID = villagerTag.getUUID("UUID");
                int x = villagerTag.getInt("X");
                int y = villagerTag.getInt("Y");
                int z = villagerTag.getInt("Z");
                BlockPos position = new BlockPos(x, y, z);

                // The string is what save wrote from the dimension key's location; a malformed id
                // makes parse throw, and the exception propagates out of load.
                ResourceKey<Level> dimension = ResourceKey.create(
                        Registries.DIMENSION,
                        ResourceLocation.parse(villagerTag.getString("Dimension"))
                );

                ResourceLocation professionId = ResourceLocation.parse(villagerTag.getString("Profession"));
                VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(professionId);
                // If the registry lookup yields null, the record falls back to the
                // "minecraft:none" profession, so it still loads when the saved profession is no
                // longer registered.
                if (profession == null) {
                    profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.withDefaultNamespace("none"));
                }

                // A missing "Level" key reads as 0.
                int level = villagerTag.getInt("Level");
                String customName = "";
                if (villagerTag.contains("CustomName")) {
                    customName = villagerTag.getString("CustomName");
                }

                // Load trades
                ListTag tradeList = villagerTag.getList("Trades", Tag.TAG_COMPOUND);
                List<TradeData> trades = new ArrayList<>();
                for (int k = 0; k < tradeList.size(); k++) {
                    CompoundTag tradeTag = tradeList.getCompound(k);

                    // getCompound gives an empty compound for a missing key, and parseOptional
                    // turns an empty compound into ItemStack.EMPTY, which matches what
                    // saveOptional writes for an empty stack such as an unused second cost.
                    ItemStack costA = ItemStack.parseOptional(registries, tradeTag.getCompound("CostA"));
                    ItemStack costB = ItemStack.parseOptional(registries, tradeTag.getCompound("CostB"));
                    ItemStack result = ItemStack.parseOptional(registries, tradeTag.getCompound("Result"));
                    int uses = tradeTag.getInt("Uses");
                    int maxUses = tradeTag.getInt("MaxUses");
                    boolean outOfStock = tradeTag.getBoolean("OutOfStock");

                    trades.add(new TradeData(costA, costB, result, uses, maxUses, outOfStock));
                }

                VillagerTradeData tradeData = new VillagerTradeData(
                        villagerUUID,
                        profession,
                        level,
                        trades,
                        customName
                );
                PlayerVillagerData.VillagerRecord record = new PlayerVillagerData.VillagerRecord(
                        villagerUUID,
                        position,
                        dimension,
                        tradeData
                );

                // A repeated villager UUID within one player's list overwrites the earlier record.
                playerVillagerData.getDiscoveredVillagers().put(villagerUUID, record);
            }

            // A repeated player UUID replaces the earlier player's villagers entirely.
            data.playerData.put(playerUUID, playerVillagerData);
        }

        return data;
    }

    /**
     * Gets or creates player villager data for a specific player.
     */
    public PlayerVillagerData getPlayerData(UUID playerUUID) {
        // The new empty entry is not marked dirty, so it reaches disk only after something else
        // calls setDirty.
        return playerData.computeIfAbsent(playerUUID, uuid -> new PlayerVillagerData());
    }

    /**
     * Gets all player data.
     */
    public Map<UUID, PlayerVillagerData> getAllPlayerData() {
        // This is the live map that save iterates, not a copy.
        return playerData;
    }

    /**
     * Removes all data for a specific player.
     */
    public void removePlayer(UUID playerUUID) {
        // Only a player who was actually present marks the data dirty, so removing an unknown UUID
        // triggers no save.
        if (playerData.remove(playerUUID) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The output has the shape Players[] → {UUID, Villagers[] → {UUID, X, Y, Z, Dimension,
        // Profession, Level, CustomName, Trades[]}}, which is what load expects.
        ListTag playerList = new ListTag();

        for (Map.Entry<UUID, PlayerVillagerData> entry : playerData.entrySet()) {
            UUID playerUUID = entry.getKey();
            PlayerVillagerData playerVillagerData = entry.getValue();

            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("UUID", playerUUID);

            ListTag villagerList = new ListTag();
            for (PlayerVillagerData.VillagerRecord record : playerVillagerData.getDiscoveredVillagers().values()) {
                CompoundTag villagerTag = new CompoundTag();

                villagerTag.putUUID("UUID", record.getVillagerUUID());
                villagerTag.putInt("X", record.getLastKnownPosition().getX());
                villagerTag.putInt("Y", record.getLastKnownPosition().getY());
                villagerTag.putInt("Z", record.getLastKnownPosition().getZ());
                villagerTag.putString("Dimension", record.getDimension().location().toString());

                VillagerTradeData tradeData = record.getTradeData();
                // The profession's registry id is written as a string, and load turns it back into
                // a profession through parse and a registry lookup.
                villagerTag.putString("Profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(tradeData.getProfession()).toString());
                villagerTag.putInt("Level", tradeData.getVillagerLevel());
                // CustomName is always written, so load's contains check succeeds for every
                // villager saved by this method.
                villagerTag.putString("CustomName", tradeData.getCustomName());

                ListTag tradeList = new ListTag();
                for (TradeData trade : tradeData.getTrades()) {
                    CompoundTag tradeTag = new CompoundTag();
                    // saveOptional writes an empty stack as an empty compound instead of failing,
                    // which lets trades without a second cost be saved.
                    tradeTag.put("CostA", trade.getCostA().saveOptional(registries));
                    tradeTag.put("CostB", trade.getCostB().saveOptional(registries));
                    tradeTag.put("Result", trade.getResult().saveOptional(registries));
                    tradeTag.putInt("Uses", trade.getUses());
                    tradeTag.putInt("MaxUses", trade.getMaxUses());
                    tradeTag.putBoolean("OutOfStock", trade.isOutOfStock());
                    tradeList.add(tradeTag);
                }
                villagerTag.put("Trades", tradeList);

                villagerList.add(villagerTag);
            }
            playerTag.put("Villagers", villagerList);

            playerList.add(playerTag);
        }

        tag.put("Players", playerList);
        return tag;
    }
}
