/*
 * Carries a success flag and a message for the result of a trade creation attempt. write and read
 * handle the flag first and then the string. The codec is typed on RegistryFriendlyByteBuf,
 * although both helpers use only plain FriendlyByteBuf methods.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Feedback for player trade creation attempts.
 */
public record PlayerTradeCreateResultPayload(boolean success, String message) implements CustomPacketPayload {

    public static final Type<PlayerTradeCreateResultPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_create_result")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerTradeCreateResultPayload> STREAM_CODEC =
        StreamCodec.of(PlayerTradeCreateResultPayload::write, PlayerTradeCreateResultPayload::read);

    private static void write(FriendlyByteBuf buffer, PlayerTradeCreateResultPayload payload) {
        buffer.writeBoolean(payload.success());
        // No length limit is passed, so writeUtf's default maximum applies, and readUtf on the
        // receiving side uses the same default.
        buffer.writeUtf(payload.message());
    }

    private static PlayerTradeCreateResultPayload read(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the boolean is read before the string,
        // matching the order in write.
        return new PlayerTradeCreateResultPayload(buffer.readBoolean(), buffer.readUtf());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
