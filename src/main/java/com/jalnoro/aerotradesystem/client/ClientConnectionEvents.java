/*
 * Empties the villager, player-trade and inbox caches when the client logs out, so data from one
 * server does not show up after connecting to another.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.AeroTradeSystem;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(
        modid = "aerotradesystem",
        value = Dist.CLIENT
)
public class ClientConnectionEvents {
    @SubscribeEvent
    public static void onLoggingOut(
            ClientPlayerNetworkEvent.LoggingOut event
    ) {
        // These caches are static and would outlive the connection unless reset here.
        ClientVillagerDataManager.clear();
        ClientPlayerTradeManager.clear();
        ClientTradeInboxManager.clear();

        AeroTradeSystem.LOGGER.info(
                "CLIENT VILLAGER DATA CLEARED ON DISCONNECT"
        );
    }
}
