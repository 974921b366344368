// Stand-in for Minecraft's Item: a name, a stack size and, for tools, a durability.
package net.minecraft.world.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final String name;
    private final int maxStackSize;
    private final int maxDamage;

    /**
     * Takes a name, stack size and durability directly, while Minecraft's Item is built from
     * Item.Properties and has no name field.
     */
    public Item(String name, int maxStackSize, int maxDamage) {
        this.name = name;
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getName() {
        return name;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface TooltipContext {
        RegistryAccess registries();

        static TooltipContext of(Level level) {
            RegistryAccess registries = level == null ? null : level.registryAccess();
            return () -> registries;
        }
    }
}
