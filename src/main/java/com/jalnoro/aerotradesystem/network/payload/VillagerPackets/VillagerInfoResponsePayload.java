/*
 * Carries what is known about one villager: its UUID, a found flag, a currently-loaded flag,
 * optional trade data, and an optional block position with its dimension. The codec writes the
 * fields in a fixed order and puts a presence boolean in front of each optional part. The reader
 * consumes them in exactly that order, so any change to the writer needs the same change to the
 * reader, or every field after it is misread.
 */
package com.jalnoro.aerotradesystem.network.payload.VillagerPackets;

import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class VillagerInfoResponsePayload implements CustomPacketPayload {
    public static final Type<VillagerInfoResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("aerotradesystem", "villager_info_response")
    );

    private final UUID villagerUUID;
    private final boolean found;
    private final boolean currentlyLoaded;
    /**
     * A null value is encoded as a single false flag and decodes back to null.
     */
    private final VillagerTradeData tradeData; // Can be null
    /**
     * Position and dimension share one presence flag, so after decoding they are either both set
     * or both null.
     */
    private final BlockPos position;
    private final ResourceKey<Level> dimension;

    public VillagerInfoResponsePayload(UUID villagerUUID, boolean found, boolean currentlyLoaded,
                                       VillagerTradeData tradeData, BlockPos position, ResourceKey<Level> dimension) {
        this.villagerUUID = villagerUUID;
        this.found = found;
        this.currentlyLoaded = currentlyLoaded;
        this.tradeData = tradeData;
        this.position = position;
        this.dimension = dimension;
    }

    public UUID getVillagerUUID() {
        return villagerUUID;
    }

    public boolean isFound() {
        return found;
    }

    public boolean isCurrentlyLoaded() {
        return currentlyLoaded;
    }

    public VillagerTradeData getTradeData() {
        return tradeData;
    }

    public BlockPos getPosition() {
        return position;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, VillagerInfoResponsePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // Write UUID
                buf.writeLong(payload.getVillagerUUID().getMostSignificantBits());
                buf.writeLong(payload.getVillagerUUID().getLeastSignificantBits());

                // Write found status
                buf.writeBoolean(payload.isFound());

                // Write currently loaded status
                buf.writeBoolean(payload.isCurrentlyLoaded());

                // Write trade data (nullable)
                buf.writeBoolean(payload.getTradeData() != null);
                // The presence flag written just above tells the decoder whether to call the trade
                // data codec, so both sides stay aligned.
                if (payload.getTradeData() != null) {
                    VillagerTradeData.STREAM_CODEC.encode(buf, payload.getTradeData());
                }

                // Write position (nullable)
                buf.writeBoolean(payload.getPosition() != null);
                // Only the position decides whether the dimension is written. A non-null position
                // with a null dimension throws when location() is called, and a dimension without
                // a position is not sent.
                if (payload.getPosition() != null) {
                    buf.writeBlockPos(payload.getPosition());
                    // The dimension travels as its namespaced id string, for example
                    // minecraft:overworld, and the reader turns it back into a dimension registry
                    // key.
                    buf.writeUtf(payload.getDimension().location().toString());
                }
            },
            buf -> {
                // Read UUID
                long msb = buf.readLong();
                long lsb = buf.readLong();
                UUID villagerUUID = new UUID(msb, lsb);

                // Read found status
                boolean found = buf.readBoolean();

                // Read currently loaded status
                boolean currentlyLoaded = buf.readBoolean();

                // Read trade data (nullable)
                VillagerTradeData tradeData = null;
                boolean hasTradeData = buf.readBoolean();
                if (hasTradeData) {
                    tradeData = VillagerTradeData.STREAM_CODEC.decode(buf);
                }

                // Read position (nullable)
                BlockPos position = null;
                ResourceKey<Level> dimension = null;
                boolean hasPosition = buf.readBoolean();
                if (hasPosition) {
                    position = buf.readBlockPos();
                    ResourceLocation dimensionLoc = ResourceLocation.parse(buf.readUtf());
                    dimension = ResourceKey.create(Registries.DIMENSION, dimensionLoc);
                }

                // The found and currentlyLoaded flags are passed through as they are. The codec
                // does not link them to whether trade data or a position is present.
                return new VillagerInfoResponsePayload(villagerUUID, found, currentlyLoaded,
                        tradeData, position, dimension);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
