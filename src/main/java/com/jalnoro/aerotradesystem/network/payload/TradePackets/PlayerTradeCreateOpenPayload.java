/*
 * Marker payload with no fields, so only its TYPE key tells the receiver what was asked for.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to open the player trade create screen.
 */
public record PlayerTradeCreateOpenPayload() implements CustomPacketPayload {

    public static final Type<PlayerTradeCreateOpenPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_create_open")
    );

    /**
     * A unit codec writes no bytes and always decodes to this one shared instance, so the payload
     * costs nothing beyond its type id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerTradeCreateOpenPayload> STREAM_CODEC =
        StreamCodec.unit(new PlayerTradeCreateOpenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
