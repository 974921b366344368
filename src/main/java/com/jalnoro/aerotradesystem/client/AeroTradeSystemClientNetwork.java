/*
 * Handles packets the server sends to the client. Villager, player-trade and inbox payloads are
 * written into static client caches that the screens read from. The villager info reply is turned
 * into chat lines for the player. The trade-creation result closes the creation screen and then
 * either shows an error or opens the player trade board.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.AeroTradeSystem;
import com.jalnoro.aerotradesystem.client.screen.PlayerTradeBoardScreen;
import com.jalnoro.aerotradesystem.client.screen.PlayerTradeCreateScreen;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateResultPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeListPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoResponsePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovedPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds only static handlers; the private constructor prevents instances.
 */
public final class AeroTradeSystemClientNetwork {
    private AeroTradeSystemClientNetwork() {
    }

    public static void handleVillagerTrade(
            VillagerTradePayload payload,
            IPayloadContext context
    ) {
        // Stores the villager under its UUID, replacing any earlier data for the same villager.
        ClientVillagerDataManager.updateVillager(
                payload.getVillagerData()
        );

        AeroTradeSystem.LOGGER.info(
                "CLIENT RECEIVED VILLAGER DATA: {}",
                payload.getVillagerData().getVillagerUUID()
        );
    }

    public static void handleVillagerRemoved(
            VillagerRemovedPayload payload,
            IPayloadContext context
    ) {
        ClientVillagerDataManager.removeVillager(
                payload.getVillagerUUID()
        );

        AeroTradeSystem.LOGGER.info(
                "CLIENT REMOVED VILLAGER: {}",
                payload.getVillagerUUID()
        );
    }

    /**
     * A not-found reply drops the cached villager and tells the player. A found reply is logged,
     * and when it carries a position and a player exists, it is printed as chat lines with
     * coordinates and dimension.
     */
    public static void handleVillagerInfoResponse(VillagerInfoResponsePayload payload, IPayloadContext context) {
        if (!payload.isFound()) {
            ClientVillagerDataManager.removeVillager(payload.getVillagerUUID());
            Minecraft minecraft = Minecraft.getInstance();

            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.literal("Villager could not be found."),
                        false
                );
            }

            return;
        }

        AeroTradeSystem.LOGGER.info("CLIENT RECEIVED VILLAGER INFO RESPONSE: {}", payload.getVillagerUUID());

        AeroTradeSystem.LOGGER.info("Found: {}", payload.isFound());
        AeroTradeSystem.LOGGER.info("Currently loaded: {}", payload.isCurrentlyLoaded());
        AeroTradeSystem.LOGGER.info("Position: {}", payload.getPosition());
        AeroTradeSystem.LOGGER.info("Dimension: {}", payload.getDimension());

        // Returns after the log lines are written, so a found villager with no position shows
        // nothing in chat.
        if (payload.getPosition() == null)
            return;

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null)
            return;

        String dimensionName = payload.getDimension().location().toString();

        // The heading depends on whether the position is live or only the last known one; the
        // coordinate and dimension lines follow in either case.
        if (payload.isCurrentlyLoaded()) {
            minecraft.player.displayClientMessage(
                    Component.literal("Villager located! Current location:"),
                    false
            );
        } else {
            minecraft.player.displayClientMessage(
                    Component.literal("Villager is not currently loaded. Last known location:"),
                    false
            );
        }

        minecraft.player.displayClientMessage(
                Component.literal(
                        "X: " + payload.getPosition().getX() +
                                "  Y: " + payload.getPosition().getY() +
                                "  Z: " + payload.getPosition().getZ()
                ),
                false
        );

        minecraft.player.displayClientMessage(
                Component.literal("Dimension: " + dimensionName),
                false
        );
    }

    public static void handlePlayerTradeList(
            PlayerTradeListPayload payload,
            IPayloadContext context
    ) {
        // The whole list is replaced, so trades missing from this payload disappear from the
        // client.
        ClientPlayerTradeManager.setTrades(payload.trades());

        AeroTradeSystem.LOGGER.info(
                "CLIENT RECEIVED PLAYER TRADES: {}",
                payload.trades().size()
        );
    }

    public static void handleTradeInbox(
            TradeInboxPayload payload,
            IPayloadContext context
    ) {
        // Replaces the inbox entries; a non-empty inbox turns on the badge drawn on the player
        // trade board button.
        ClientTradeInboxManager.setEntries(payload.entries());

        AeroTradeSystem.LOGGER.info(
                "CLIENT RECEIVED TRADE INBOX: {}",
                payload.entries().size()
        );
    }

    public static void handlePlayerTradeCreateResult(
            PlayerTradeCreateResultPayload payload,
            IPayloadContext context
    ) {
        AeroTradeSystem.LOGGER.info(
                "CLIENT RECEIVED PLAYER TRADE CREATE RESULT: success={}, message={}",
                payload.success(),
                payload.message()
        );

        // Screen changes and chat run inside enqueueWork, which puts them on the main client
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();

            // The creation screen is closed first, whatever the result, so a failure leaves no
            // screen open and only the chat message.
            if (minecraft.screen instanceof PlayerTradeCreateScreen) {
                minecraft.setScreen(null);

                AeroTradeSystem.LOGGER.info(
                        "CLOSED PLAYER TRADE CREATE SCREEN"
                );
            }

            if (!payload.success()) {
                minecraft.player.displayClientMessage(
                        Component.literal(payload.message()),
                        false
                );
                return;
            }

            // On success the player trade board opens with a null parent, whereas the inventory
            // button passes the inventory screen.
            minecraft.setScreen(
                    new PlayerTradeBoardScreen(
                            null
                    )
            );
        });
    }
}
