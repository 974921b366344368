package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Requests the player's trade inbox contents.
 */
public record TradeInboxRequestPayload() implements CustomPacketPayload {

    /**
     * This payload has no body, so the type id is the whole request. It must be identical on both
     * sides and unique among the registered payloads.
     */
    public static final Type<TradeInboxRequestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "trade_inbox_request")
    );

    /**
     * StreamCodec for serializing TradeInboxRequestPayload over the network.
     * This is a unit payload with no additional data.
     */
    public static final StreamCodec<FriendlyByteBuf, TradeInboxRequestPayload> STREAM_CODEC = 
        StreamCodec.unit(new TradeInboxRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
