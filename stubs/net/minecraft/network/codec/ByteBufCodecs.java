// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, value) -> {
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                FriendlyByteBuf.writeVarInt(buffer, bytes.length);
                buffer.writeBytes(bytes);
            },
            buffer -> {
                // No limit is checked, while Minecraft's STRING_UTF8 rejects more than 32767
                // characters and byte counts past the readable bytes.
                byte[] bytes = new byte[FriendlyByteBuf.readVarInt(buffer)];
                buffer.readBytes(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
    );

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return elementCodec -> StreamCodec.of(
                (buffer, values) -> {
                    FriendlyByteBuf.writeVarInt(buffer, values.size());
                    values.forEach(value -> elementCodec.encode(buffer, value));
                },
                buffer -> {
                    int size = FriendlyByteBuf.readVarInt(buffer);
                    List<V> values = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        values.add(elementCodec.decode(buffer));
                    }
                    return values;
                }
        );
    }
}
