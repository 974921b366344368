/*
 * Carries a trade UUID and an action that chooses between accepting and cancelling that trade. The
 * composite codec writes the UUID and then the action's ordinal as a VarInt. On decode it maps the
 * ordinal back through actionFromOrdinal and passes both values to the record constructor.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request for accepting or canceling a trade. */
public record PlayerTradeRequestPayload(
    UUID tradeUUID,
    Action action
) implements CustomPacketPayload {

    /**
     * Ordinals go over the wire, with ACCEPT as 0 and CANCEL as 1, so reordering or inserting
     * constants changes what existing numbers mean.
     */
    public enum Action {
        ACCEPT,
        CANCEL
    }

    public static final Type<PlayerTradeRequestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_request")
    );

    // The action is sent as its ordinal
    public static final StreamCodec<FriendlyByteBuf, PlayerTradeRequestPayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, PlayerTradeRequestPayload::tradeUUID,
        ByteBufCodecs.VAR_INT.map(PlayerTradeRequestPayload::actionFromOrdinal, Enum::ordinal), PlayerTradeRequestPayload::action,
        PlayerTradeRequestPayload::new
    );

    private static Action actionFromOrdinal(int idx) {
        Action[] values = Action.values();
        // With two constants, only 0 and 1 are accepted. A value of 2 or -1 throws this exception
        // instead of an array index error.
        if (idx < 0 || idx >= values.length) {
            throw new IllegalArgumentException("Invalid trade action: " + idx);
        }
        return values[idx];
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
