/*
 * Carries the UUID of one trade inbox entry. Its composite codec reads and writes only that UUID
 * through UUIDUtil.STREAM_CODEC and rebuilds the record with its constructor. type() returns TYPE
 * so the payload is matched by that key.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload identifying a trade inbox entry to receive.
 */
public record TradeInboxReceivePayload(
    UUID entryUUID
) implements CustomPacketPayload {

    /**
     * The path under the aerotradesystem namespace must differ from every other payload key here,
     * since the key is what identifies the payload on both sides.
     */
    public static final Type<TradeInboxReceivePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "trade_inbox_receive")
    );

    /**
     * StreamCodec for serializing TradeInboxReceivePayload over the network.
     * Encodes/decodes the trade entry UUID.
     */
    public static final StreamCodec<FriendlyByteBuf, TradeInboxReceivePayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, TradeInboxReceivePayload::entryUUID,
        TradeInboxReceivePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
