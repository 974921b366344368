/*
 * Carries one trade UUID in a custom network payload. STREAM_CODEC writes it with write and
 * rebuilds it with read, and type() returns the fixed TYPE key that marks which payload this is.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request to cancel a player trade. */
public record PlayerTradeCancelPayload(UUID tradeUUID) implements CustomPacketPayload {

    public static final Type<PlayerTradeCancelPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "player_trade_cancel")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerTradeCancelPayload> STREAM_CODEC =
        StreamCodec.of(PlayerTradeCancelPayload::write, PlayerTradeCancelPayload::read);

    /**
     * Writes the UUID as two longs, 16 bytes in all, and read consumes exactly that layout.
     */
    private static void write(RegistryFriendlyByteBuf buffer, PlayerTradeCancelPayload payload) {
        buffer.writeUUID(payload.tradeUUID());
    }

    private static PlayerTradeCancelPayload read(RegistryFriendlyByteBuf buffer) {
        return new PlayerTradeCancelPayload(buffer.readUUID());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
