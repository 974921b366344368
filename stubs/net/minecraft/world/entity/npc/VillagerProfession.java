// Stand-in for Minecraft's VillagerProfession: its toString is the bare name, as in the game.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record VillagerProfession(String name) {
    /**
     * Only these seven exist here; Minecraft registers more, such as cleric, fisherman and mason.
     */
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession NITWIT = register("nitwit");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession LIBRARIAN = register("librarian");
    public static final VillagerProfession ARMORER = register("armorer");
    public static final VillagerProfession TOOLSMITH = register("toolsmith");
    public static final VillagerProfession WEAPONSMITH = register("weaponsmith");

    private static VillagerProfession register(String name) {
        return BuiltInRegistries.VILLAGER_PROFESSION.register(ResourceLocation.withDefaultNamespace(name), new VillagerProfession(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
