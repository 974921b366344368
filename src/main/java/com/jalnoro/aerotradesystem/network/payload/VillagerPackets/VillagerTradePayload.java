/*
 * Wraps one VillagerTradeData under the villager_trade id and adds no bytes of its own. Its codec
 * is the trade data codec mapped onto this wrapper type.
 */
package com.jalnoro.aerotradesystem.network.payload.VillagerPackets;

import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class VillagerTradePayload implements CustomPacketPayload {
    public static final Type<VillagerTradePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aerotradesystem", "villager_trade")
    );

    private final VillagerTradeData villagerData;

    public VillagerTradePayload(VillagerTradeData villagerData) {
        this.villagerData = villagerData;
    }

    public VillagerTradeData getVillagerData() {
        return villagerData;
    }

    /**
     * The first argument to map runs on decode and the second on encode. Here the constructor
     * wraps the decoded data, and the getter unwraps the payload before encoding, so the two
     * method references must stay in this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerTradePayload> STREAM_CODEC = VillagerTradeData.STREAM_CODEC
            .map(VillagerTradePayload::new, VillagerTradePayload::getVillagerData);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
