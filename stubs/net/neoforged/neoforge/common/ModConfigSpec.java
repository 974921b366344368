// Stand-in for NeoForge's ModConfigSpec: commented values with ranges, read from and written to a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;
import org.slf4j.Logger;

/**
 * Only integer values with a range can be defined here. NeoForge's builder also defines booleans,
 * doubles, enums, lists and nested sections through push and pop.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    public List<IntValue> getValues() {
        return values;
    }

    @Override
    public void load(Path file) {
        boolean exists = Files.exists(file);
        CommentedConfig config = exists
                ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig();
        boolean changed = !exists;
        for (IntValue value : values) {
            changed |= value.load(config);
            config.setComment(value.getPath(), " " + value.getComment() + "\n Range: " + value.min + " ~ " + value.max);
        }
        try {
            if (changed) {
                Files.createDirectories(file.getParent());
                new TomlWriter().write(config, file, WritingMode.REPLACE);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not write config " + file, exception);
        }
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment = "";

        /**
         * This takes one string, unlike NeoForge's comment, which accepts several strings as
         * separate comment lines.
         */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class IntValue implements Supplier<Integer> {
        private final String path;
        private final String comment;
        private final int defaultValue;
        private final int min;
        private final int max;
        private Integer value;

        private IntValue(String path, String comment, int defaultValue, int min, int max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public String getPath() {
            return path;
        }

        public String getComment() {
            return comment;
        }

        @Override
        public Integer get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /** Reads the value, putting the default in place of a missing or out-of-range one; true when it did. */
        private boolean load(CommentedConfig config) {
            Object raw = config.get(path);
            if (raw instanceof Number number && number.longValue() >= min && number.longValue() <= max) {
                value = number.intValue();
                return false;
            }
            if (raw != null) {
                LOGGER.warn("Incorrect key {} was corrected from {} to its default, {}.", path, raw, defaultValue);
            }
            value = defaultValue;
            config.set(path, defaultValue);
            return true;
        }
    }
}
