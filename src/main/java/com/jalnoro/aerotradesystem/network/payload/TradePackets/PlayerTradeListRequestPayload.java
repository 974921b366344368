/*
 * Marker payload with no fields, told apart from other payloads only by its TYPE key.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request for the player trade list.
 */
public record PlayerTradeListRequestPayload() implements CustomPacketPayload {

    public static final Type<PlayerTradeListRequestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_list_request")
    );

    /**
     * A unit codec encodes nothing and always decodes to this single instance. It is typed on
     * FriendlyByteBuf because it needs no registry access.
     */
    public static final StreamCodec<FriendlyByteBuf, PlayerTradeListRequestPayload> STREAM_CODEC =
        StreamCodec.unit(new PlayerTradeListRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
