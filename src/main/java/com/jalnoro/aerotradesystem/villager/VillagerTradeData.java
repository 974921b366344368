/*
 * Holds a villager's trade state with final fields: UUID, profession, level, list of offers and
 * custom name. It serves as the snapshot kept in records and as the body of the payloads sent to
 * clients. STREAM_CODEC writes the UUID and the profession id as strings, the level as a var-int,
 * the trades through TradeData's codec as a list and the name as UTF-8, and it rebuilds the object
 * through createFromParts. equals and hashCode compare every field by value, which the detector's
 * scan uses to notice trade changes.
 */
package com.jalnoro.aerotradesystem.villager;

import com.jalnoro.aerotradesystem.TradeData;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;

public class VillagerTradeData {
    private final UUID villagerUUID;
    private final VillagerProfession profession;
    private final int villagerLevel;
    private final List<TradeData> trades;
    private final String customName;

    /**
     * Fields are encoded and decoded in this listed order, and the final lambda receives the
     * decoded values in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerTradeData> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, data -> data.getVillagerUUID().toString(),
                    ByteBufCodecs.STRING_UTF8, data -> BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.getProfession()).toString(),
                    ByteBufCodecs.VAR_INT, VillagerTradeData::getVillagerLevel,
                    TradeData.STREAM_CODEC.apply(ByteBufCodecs.list()), VillagerTradeData::getTrades,
                    ByteBufCodecs.STRING_UTF8, VillagerTradeData::getCustomName,
                    (uuidString, professionString, level, trades, customName) ->
                            createFromParts(uuidString, professionString, level, trades, customName)
            );

    public VillagerTradeData(UUID villagerUUID, VillagerProfession profession, int villagerLevel, List<TradeData> trades, String customName) {
        this.villagerUUID = villagerUUID;
        this.profession = profession;
        this.villagerLevel = villagerLevel;
        this.trades = trades;
        this.customName = customName;
    }

    public UUID getVillagerUUID() { return villagerUUID; }
    public VillagerProfession getProfession() { return profession; }
    public int getVillagerLevel() { return villagerLevel; }
    public List<TradeData> getTrades() { return trades; }
    public String getCustomName() { return customName; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VillagerTradeData other)) return false;

        // List.equals compares trades element by element in order, so reordered offers or a change
        // in uses count as a different snapshot.
        return villagerUUID.equals(other.villagerUUID) &&
                profession.equals(other.profession) &&
                villagerLevel == other.villagerLevel &&
                trades.equals(other.trades) &&
                Objects.equals(customName, other.customName);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals, so equal snapshots produce equal hashes.
        return Objects.hash(villagerUUID, profession, villagerLevel, trades, customName);
    }

    /**
     * Inverts the codec's string forms: UUID.fromString throws on a malformed string, and level
     * arrives boxed from the var-int codec and is unboxed into the constructor.
     */
    private static VillagerTradeData createFromParts(String uuidString, String professionString, Integer level,
                                                     List<TradeData> trades, String customName) {
        UUID uuid = UUID.fromString(uuidString);
        ResourceLocation professionId = ResourceLocation.parse(professionString);
        VillagerProfession profession = BuiltInRegistries.VILLAGER_PROFESSION.get(professionId);
        return new VillagerTradeData(uuid, profession, level, trades, customName);
    }
}
