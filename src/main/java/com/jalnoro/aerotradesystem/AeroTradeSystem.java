/*
 * Mod entry point that NeoForge constructs with the mod's event bus and container, wiring
 * everything up in one place. The menu types and the network payload registration go on the mod
 * bus. VillagerDetector's static event handlers, VillagerDebugCommands.registerCommands and a
 * listener that clears VillagerRegistry once the server has stopped go on the game bus.
 */
package com.jalnoro.aerotradesystem;

import com.jalnoro.aerotradesystem.menu.PlayerTradeMenuTypes;
import com.jalnoro.aerotradesystem.network.AerosModNetwork;
import com.jalnoro.aerotradesystem.villager.VillagerDetector;
import com.jalnoro.aerotradesystem.villager.VillagerRegistry;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.slf4j.Logger;

@Mod("aerotradesystem")
public class AeroTradeSystem {
    public static final Logger LOGGER = LogUtils.getLogger();

    public AeroTradeSystem(IEventBus modEventBus, ModContainer modContainer) {
        PlayerTradeMenuTypes.MENU_TYPES.register(modEventBus);
        modEventBus.addListener(AerosModNetwork::registerPayloads);

        NeoForge.EVENT_BUS.register(VillagerDetector.class);
        NeoForge.EVENT_BUS.addListener(VillagerDebugCommands::registerCommands);
        // The registry caches the overworld's saved data, which must not outlive its world
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> VillagerRegistry.clear());

        // COMMON means NeoForge loads this same spec on both the client and the server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
