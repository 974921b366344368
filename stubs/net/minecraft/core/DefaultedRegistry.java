// Stand-in for Minecraft's DefaultedRegistry: unknown ids give the default entry.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
