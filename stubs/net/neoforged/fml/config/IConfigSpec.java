// Stand-in for FML's IConfigSpec: a config that loads itself from a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    void load(Path file);
}
