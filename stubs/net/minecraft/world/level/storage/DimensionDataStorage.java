// Stand-in for Minecraft's DimensionDataStorage: saved data cached by name, kept in <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDirectory;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDirectory, HolderLookup.Provider registries) {
        this.dataDirectory = dataDirectory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataDirectory.resolve(name + ".dat");
            try {
                data = Files.exists(file)
                        ? factory.deserializer().apply(NbtIo.read(file).getCompound("data"), registries)
                        : factory.constructor().get();
            } catch (IOException exception) {
                // A failed load throws here, while Minecraft logs the error and creates fresh data
                // from the constructor instead.
                throw new UncheckedIOException("Could not load saved data " + file, exception);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), registries));
            try {
                // No DataVersion entry is written here, unlike Minecraft's saved data files, which
                // store one next to the data compound.
                NbtIo.write(tag, dataDirectory.resolve(name + ".dat"));
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not save data " + name, exception);
            }
            data.setDirty(false);
        });
    }
}
