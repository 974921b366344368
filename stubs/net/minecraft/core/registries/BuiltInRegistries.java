// Stand-in for Minecraft's BuiltInRegistries: the game's fixed registries.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM =
            new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION =
            new MappedRegistry<>(Registries.VILLAGER_PROFESSION, ResourceLocation.withDefaultNamespace("none"));
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, null);

    static {
        // The vanilla entries register themselves when their classes load
        initialize(Items.class);
        initialize(VillagerProfession.class);
    }

    private BuiltInRegistries() {
    }

    private static void initialize(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public static List<Registry<?>> all() {
        return List.of(ITEM, VILLAGER_PROFESSION, MENU);
    }
}
