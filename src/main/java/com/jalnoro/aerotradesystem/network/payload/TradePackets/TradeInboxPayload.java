/*
 * Sends a list of trade inbox entries in one payload. write and read apply writeEntry and
 * readEntry to each element, after a VarInt count. Each entry is encoded as entry UUID, sender
 * UUID, sender name, receiver UUID, then its item stacks. The stacks use the vanilla ItemStack
 * codec, which needs the registry-aware buffer that this payload's codec is typed on.
 */
package com.jalnoro.aerotradesystem.network.payload.TradePackets;

import com.jalnoro.aerotradesystem.trade.TradeInboxEntry;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Payload carrying trade inbox entries.
 */
public record TradeInboxPayload(
    List<TradeInboxEntry> entries
) implements CustomPacketPayload {

    public static final Type<TradeInboxPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("aerotradesystem", "trade_inbox")
    );

    /**
     * StreamCodec for serializing TradeInboxPayload over the network.
     * Encodes/decodes a list of TradeInboxEntry objects.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeInboxPayload> STREAM_CODEC = 
        StreamCodec.of(TradeInboxPayload::write, TradeInboxPayload::read);

    private static void write(FriendlyByteBuf buffer, TradeInboxPayload payload) {
        buffer.writeCollection(payload.entries, TradeInboxPayload::writeEntry);
    }

    private static TradeInboxPayload read(FriendlyByteBuf buffer) {
        return new TradeInboxPayload(buffer.readList(TradeInboxPayload::readEntry));
    }

    /**
     * The field order here must match the argument order of the constructor call in readEntry.
     */
    private static void writeEntry(FriendlyByteBuf buffer, TradeInboxEntry entry) {
        buffer.writeUUID(entry.getEntryUUID());
        buffer.writeUUID(entry.getSenderUUID());
        buffer.writeUtf(entry.getSenderName());
        buffer.writeUUID(entry.getReceiverUUID());
        // The buffer is cast to RegistryFriendlyByteBuf for ItemStack.STREAM_CODEC, and the cast
        // holds because STREAM_CODEC is declared on that buffer type.
        buffer.writeCollection(entry.getItems(), (b, stack) -> ItemStack.STREAM_CODEC.encode((RegistryFriendlyByteBuf) b, stack));
    }

    private static TradeInboxEntry readEntry(FriendlyByteBuf buffer) {
        // The constructor arguments are evaluated left to right, so each read takes the fields in
        // the order writeEntry wrote them: the first UUID is the entry, the second is the sender
        // and the third is the receiver.
        return new TradeInboxEntry(
            buffer.readUUID(),
            buffer.readUUID(),
            buffer.readUtf(),
            buffer.readUUID(),
            buffer.readList(b -> ItemStack.STREAM_CODEC.decode((RegistryFriendlyByteBuf) b))
        );
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
