/*
 * Registers the trade-creation menu type with the id "player_trade_create" in the
 * "aerotradesystem" namespace, backed by PlayerTradeCreateMenu's (containerId, Inventory)
 * constructor. PLAYER_TRADE_CREATE_MENU.get(), which the menu constructor calls, resolves only
 * after MENU_TYPES has been registered to an event bus.
 */
package com.jalnoro.aerotradesystem.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for menu types.
 */
public class PlayerTradeMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "aerotradesystem");

    public static final DeferredHolder<MenuType<?>, MenuType<PlayerTradeCreateMenu>> PLAYER_TRADE_CREATE_MENU =
            MENU_TYPES.register("player_trade_create", () ->
                    new MenuType<>(PlayerTradeCreateMenu::new, FeatureFlags.DEFAULT_FLAGS));
}
