// Stand-in for Minecraft's NbtIo: writes and reads tags in the stand-in's own binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream stream = Files.newOutputStream(file)) {
            // The root compound goes out with neither the type byte nor the empty name that
            // Minecraft's format writes first.
            tag.write(new DataOutputStream(stream));
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (InputStream stream = Files.newInputStream(file)) {
            return (CompoundTag) readTag(Tag.TAG_COMPOUND, new DataInputStream(stream));
        }
    }

    static void writeTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        tag.write(output);
    }

    /**
     * No depth or size limit is kept, unlike Minecraft's reader, which counts both through
     * NbtAccounter.
     */
    private static Tag readTag(int id, DataInput input) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE:
                return new ByteTag(input.readByte());
            case Tag.TAG_INT:
                return new IntTag(input.readInt());
            case Tag.TAG_STRING:
                return new StringTag(input.readUTF());
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                return new IntArrayTag(values);
            case Tag.TAG_LIST:
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add(readTag(input.readByte(), input));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (int i = input.readInt(); i > 0; i--) {
                    String key = input.readUTF();
                    compound.put(key, readTag(input.readByte(), input));
                }
                return compound;
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }
}
