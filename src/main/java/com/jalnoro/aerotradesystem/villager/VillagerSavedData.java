/*
 * Persists the global map of VillagerRecords as NBT. save writes one compound per villager under
 * "Villagers" with its UUID, coordinates, dimension id, profession id, custom name, level and a
 * "Trades" list, and load reads the same keys back into a fresh instance. factory combines create
 * and load into the SavedData.Factory that VillagerRegistry passes to the overworld's data
 * storage. The map is exposed directly and mutated by the registry, which marks it dirty.
 */
package com.jalnoro.aerotradesystem.villager;

import com.jalnoro.aerotradesystem.TradeData;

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
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class VillagerSavedData extends SavedData {
    private static final String DATA_NAME = "aerotradesystem_villagers";
    /**
     * Keyed by villager UUID, and each key equals the UUID held in its record.
     */
    private final Map<UUID, VillagerRecord> villagers = new HashMap<>();

    public static VillagerSavedData create() {
        return new VillagerSavedData();
    }

    public static VillagerSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        VillagerSavedData data = create();
        // getList with a type returns an empty list when the key is missing or holds another type,
        // so a new or foreign tag loads zero villagers.
        ListTag villagerList = tag.getList("Villagers", Tag.TAG_COMPOUND);

        for (int i = 0; i < villagerList.size(); i++) {
            CompoundTag villagerTag = villagerList.getCompound(i);
            UUID uuid = villagerTag.getUUID("UUID");
            // Missing coordinate keys read as 0.
            BlockPos position = new BlockPos(
                    villagerTag.getInt("X"),
                    villagerTag.getInt("Y"),
                    villagerTag.getInt("Z")
            );
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(villagerTag.getString("Dimension")));
            ResourceLocation professionId = ResourceLocation.parse(villagerTag.getString("Profession"));
            // An id that resolves to nothing falls back to the vanilla "none" profession, so the
            // record has a profession that save can turn back into a key.
            VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(professionId);
            if (profession == null) {
                profession = BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.withDefaultNamespace("none"));
            }
            String customName = "";
            // save always writes CustomName, so the key is absent only in tags written without it;
            // an absent key is treated the same as an empty name.
            if (villagerTag.contains("CustomName")) {
                customName = villagerTag.getString("CustomName");
            }
            // A missing "Level" key reads as 0.
            int level = villagerTag.getInt("Level");

            ListTag tradeList = villagerTag.getList("Trades", Tag.TAG_COMPOUND);
            List<TradeData> trades = new ArrayList<>();

            for (int j = 0; j < tradeList.size(); j++) {
                CompoundTag tradeTag = tradeList.getCompound(j);
                // parseOptional turns the empty compound that saveOptional writes for an empty
                // stack back into an empty stack, so a trade with no second cost round-trips
                // unchanged.
                ItemStack costA = ItemStack.parseOptional(registries, tradeTag.getCompound("CostA"));
                ItemStack costB = ItemStack.parseOptional(registries, tradeTag.getCompound("CostB"));
                ItemStack result = ItemStack.parseOptional(registries, tradeTag.getCompound("Result"));
                int uses = tradeTag.getInt("Uses");
                int maxUses = tradeTag.getInt("MaxUses");
                boolean outOfStock = tradeTag.getBoolean("OutOfStock");

                trades.add(new TradeData(costA, costB, result, uses, maxUses, outOfStock));
            }

            VillagerTradeData tradeData = new VillagerTradeData(uuid, profession, level, trades, customName);
            // If the list holds the same UUID twice, the later entry replaces the earlier one.
            data.villagers.put(uuid, new VillagerRecord(uuid, tradeData, position, dimension));
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag villagerList = new ListTag();

        for (VillagerRecord record : villagers.values()) {
            CompoundTag villagerTag = new CompoundTag();
            villagerTag.putUUID("UUID", record.getVillagerUUID());
            villagerTag.putInt("X", record.getLastKnownPosition().getX());
            villagerTag.putInt("Y", record.getLastKnownPosition().getY());
            villagerTag.putInt("Z", record.getLastKnownPosition().getZ());
            villagerTag.putString("Dimension", record.getDimension().location().toString());
            // The profession's registry id is stored as a string and parsed back by load.
            villagerTag.putString("Profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(record.getTradeData().getProfession()).toString());
            // Written even when empty; load then reads back an empty name.
            villagerTag.putString("CustomName", record.getTradeData().getCustomName());
            villagerTag.putInt("Level", record.getTradeData().getVillagerLevel());

            ListTag tradeList = new ListTag();
            for (TradeData trade : record.getTradeData().getTrades()) {
                CompoundTag tradeTag = new CompoundTag();
                // saveOptional writes an empty compound for an empty stack where save would reject
                // it, which matters for trades without a second cost.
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

        tag.put("Villagers", villagerList);
        return tag;
    }

    public Map<UUID, VillagerRecord> getVillagers() {
        return villagers;
    }

    /**
     * The null data-fix type means stored tags are read exactly as written, with no version
     * upgrade step.
     */
    public static SavedData.Factory<VillagerSavedData> factory() {
        return new SavedData.Factory<>(
                VillagerSavedData::create,
                VillagerSavedData::load,
                null
        );
    }
}
