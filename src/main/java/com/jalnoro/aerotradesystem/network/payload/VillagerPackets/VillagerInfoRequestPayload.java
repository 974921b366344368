/*
 * Carries a single villager UUID in a custom packet under the aerotradesystem
 * villager_info_request id. The codec writes the UUID as two longs, 16 bytes in all, with the most
 * significant half first, and reads the halves back in the same order to rebuild an equal UUID.
 */
package com.jalnoro.aerotradesystem.network.payload.VillagerPackets;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class VillagerInfoRequestPayload implements CustomPacketPayload {
    public static final Type<VillagerInfoRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aerotradesystem", "villager_info_request")
    );

    private final UUID villagerUUID;

    public VillagerInfoRequestPayload(UUID villagerUUID) {
        this.villagerUUID = villagerUUID;
    }

    public UUID getVillagerUUID() {
        return villagerUUID;
    }

    /**
     * Encoding reads both halves straight from the stored UUID, so the UUID must not be null when
     * the payload is sent. Decoding always produces a non-null UUID.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerInfoRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Write UUID as two longs
                buf.writeLong(payload.getVillagerUUID().getMostSignificantBits());
                buf.writeLong(payload.getVillagerUUID().getLeastSignificantBits());
            },
            buf -> {
                // Read UUID from two longs
                long msb = buf.readLong();
                long lsb = buf.readLong();
                return new VillagerInfoRequestPayload(new UUID(msb, lsb));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The network layer uses the shared TYPE id to match this payload to its registered codec
        // and handler.
        return TYPE;
    }
}
