/*
 * Record payload that holds one villager UUID under the villager_remove id. Its codec is built
 * with composite over the stock UUIDUtil codec. On encode the record accessor supplies the UUID,
 * and on decode the canonical constructor rebuilds the record.
 */
package com.jalnoro.aerotradesystem.network.payload.VillagerPackets;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VillagerRemovePayload(UUID villagerUUID) implements CustomPacketPayload {
    public static final Type<VillagerRemovePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aerotradesystem", "villager_remove")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerRemovePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC,
            VillagerRemovePayload::villagerUUID,
            VillagerRemovePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
