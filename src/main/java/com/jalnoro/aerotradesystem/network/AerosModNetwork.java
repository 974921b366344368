/*
 * Registers every custom payload the mod sends between client and server and holds the server-side
 * handlers for the requests players send. Payloads meant for the client are forwarded to
 * ClientPayloadBridge and have empty server handlers. Each server-bound handler casts the sender
 * to ServerPlayer and defers its work with enqueueWork. That work reads or changes
 * VillagerTradeSavedData or PlayerTradeSavedData, hands trade rules to PlayerTradeManager, and
 * answers with clientbound payloads or chat messages. When the trade board changes, the full list
 * is broadcast to every online player. An inbox refresh goes only to the player whose inbox is
 * affected.
 */
package com.jalnoro.aerotradesystem.network;

import com.jalnoro.aerotradesystem.AeroTradeSystem;
import com.jalnoro.aerotradesystem.data.PlayerVillagerData;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;
import com.jalnoro.aerotradesystem.menu.PlayerTradeCreateMenu;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCancelPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateOpenPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateResultPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeListPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeListRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxReceivePayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoResponsePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovedPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradeRequestPayload;
import com.jalnoro.aerotradesystem.trade.PlayerTrade;
import com.jalnoro.aerotradesystem.trade.PlayerTradeManager;
import com.jalnoro.aerotradesystem.trade.PlayerTradeSavedData;
import com.jalnoro.aerotradesystem.villager.VillagerLookup;
import com.jalnoro.aerotradesystem.villager.VillagerRegistry;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder. registerPayloads must run during the payload registration event, and the
 * private helpers below are used only by the handlers it installs.
 */
public class AerosModNetwork {
    /**
     * Handed to event.registrar so all payloads registered here share one protocol version.
     * Changing it changes what the other side's registrar must declare for the connection to
     * accept these payloads.
     */
    private static final String NETWORK_VERSION = "1";

    /**
     * Every registration goes through the one registrar created from the event, so each payload
     * type must be registered here exactly once. A type the other side sends but that is not
     * registered here has no handler.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);

        // This registration and the five after it share one pattern. The client-side handler
        // forwards to ClientPayloadBridge, and the server-side handler is an empty lambda, so a
        // client that sends one of these payloads to the server is silently ignored.
        registrar.playBidirectional(
                VillagerTradePayload.TYPE,
                VillagerTradePayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        registrar.playBidirectional(
                VillagerRemovedPayload.TYPE,
                VillagerRemovedPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        registrar.playBidirectional(
                VillagerInfoResponsePayload.TYPE,
                VillagerInfoResponsePayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        registrar.playBidirectional(
                PlayerTradeListPayload.TYPE,
                PlayerTradeListPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        registrar.playBidirectional(
                TradeInboxPayload.TYPE,
                TradeInboxPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        registrar.playBidirectional(
                PlayerTradeCreateResultPayload.TYPE,
                PlayerTradeCreateResultPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        (payload, context) -> ClientPayloadBridge.handle(payload, context),
                        (payload, context) -> {
                        }
                )
        );

        // Removes one villager from the sender's personal list, stored per player UUID inside
        // VillagerTradeSavedData.
        registrar.playToServer(
                VillagerRemovePayload.TYPE,
                VillagerRemovePayload.STREAM_CODEC,
                (payload, context) -> {
                    // The cast holds because this handler is registered with playToServer, so the
                    // context's player is the connected player who sent the packet.
                    ServerPlayer player = (ServerPlayer) context.player();

                    // Saved data, entities and the connection are touched only inside enqueueWork,
                    // which runs the lambda on the server's main thread instead of the network
                    // thread that decoded the packet.
                    context.enqueueWork(() -> {
                        VillagerTradeSavedData data =
                                VillagerTradeSavedData.get(player.getServer());

                        PlayerVillagerData playerData =
                                data.getPlayerData(player.getUUID());

                        boolean removed =
                                playerData.removeVillager(payload.villagerUUID());

                        // If the UUID was not in the list, nothing is marked dirty and no
                        // confirmation is sent. A repeated or stale removal request is therefore a
                        // silent no-op.
                        if (!removed) {
                            return;
                        }

                        // Without setDirty, the removal stays in memory only and can be lost when
                        // the world is saved and reloaded.
                        data.setDirty();

                        // The confirmation echoes the requested UUID so the client can drop the
                        // same entry from its own copy of the list.
                        player.connection.send(
                                new ClientboundCustomPayloadPacket(
                                        new VillagerRemovedPayload(payload.villagerUUID())
                                )
                        );

                        AeroTradeSystem.LOGGER.info(
                                "PLAYER {} REMOVED VILLAGER {} FROM PERSONAL LIST",
                                player.getName().getString(),
                                payload.villagerUUID()
                        );
                    });
                }
        );

        // Answers a villager info request with one of three response shapes: unknown, known and
        // loaded, or known but not loaded. The two booleans carry which case applies.
        registrar.playToServer(
                VillagerInfoRequestPayload.TYPE,
                VillagerInfoRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        var villagerRecord =
                                VillagerRegistry.getVillager(
                                        payload.getVillagerUUID(),
                                        player.serverLevel()
                                );

                        // No registry record for this UUID in the player's level gives false,
                        // false and nulls for trade data, position and dimension. Only the
                        // requested UUID is echoed back.
                        if (villagerRecord == null) {
                            player.connection.send(
                                    new ClientboundCustomPayloadPacket(
                                            new VillagerInfoResponsePayload(
                                                    payload.getVillagerUUID(),
                                                    false,
                                                    false,
                                                    null,
                                                    null,
                                                    null
                                            )
                                    )
                            );

                            return;
                        }

                        Optional<Villager> loadedVillager =
                                VillagerLookup.findLoadedVillager(
                                        player.getServer(),
                                        villagerRecord
                                );

                        // A loaded entity gives true, true, and the position and dimension are
                        // read live from the entity rather than from the record, so they reflect
                        // where the villager stands now.
                        if (loadedVillager.isPresent()) {
                            var villager = loadedVillager.get();

                            player.connection.send(
                                    new ClientboundCustomPayloadPacket(
                                            new VillagerInfoResponsePayload(
                                                    villagerRecord.getVillagerUUID(),
                                                    true,
                                                    true,
                                                    villagerRecord.getTradeData(),
                                                    villager.blockPosition(),
                                                    villager.level().dimension()
                                            )
                                    )
                            );

                            return;
                        }

                        // The record exists but the entity is not loaded, so the response is true,
                        // false with the position and dimension last stored on the record.
                        player.connection.send(
                                new ClientboundCustomPayloadPacket(
                                        new VillagerInfoResponsePayload(
                                                villagerRecord.getVillagerUUID(),
                                                true,
                                                false,
                                                villagerRecord.getTradeData(),
                                                villagerRecord.getLastKnownPosition(),
                                                villagerRecord.getDimension()
                                        )
                                )
                        );
                    });
                }
        );

        // Opens the vanilla merchant screen for a registered villager from anywhere, as long as
        // its entity is currently loaded.
        registrar.playToServer(
                VillagerTradeRequestPayload.TYPE,
                VillagerTradeRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        var villagerRecord =
                                VillagerRegistry.getVillager(
                                        payload.getVillagerUUID(),
                                        player.serverLevel()
                                );

                        // The first failure is a missing record. Failures are reported only as
                        // chat messages, and no menu is opened.
                        if (villagerRecord == null) {
                            player.displayClientMessage(
                                    Component.literal("Villager data is no longer available."),
                                    false
                            );

                            return;
                        }

                        Optional<Villager> loadedVillager =
                                VillagerLookup.findLoadedVillager(
                                        player.getServer(),
                                        villagerRecord
                                );

                        // MerchantMenu needs a live Villager instance, so an unloaded villager
                        // cannot be traded with remotely.
                        if (loadedVillager.isEmpty()) {
                            player.displayClientMessage(
                                    Component.literal("This villager is not currently loaded."),
                                    false
                            );

                            return;
                        }

                        Villager villager = loadedVillager.get();

                        if (villager.isTrading()) {
                            Player currentTrader =
                                    villager.getTradingPlayer();

                            // A stale trader (dead or disconnected) is released so this player can trade
                            if (currentTrader != null && currentTrader != player) {
                                // The other trader still counts as busy only if all three hold:
                                // they are alive, they have a server, and the server's player list
                                // still resolves their UUID. If any of these fails, they are
                                // treated as stale and released at the next step. If the current
                                // trader is this same player, the whole block is skipped.
                                if (
                                        currentTrader.isAlive()
                                                &&
                                                currentTrader.getServer() != null
                                                &&
                                                currentTrader.getServer()
                                                        .getPlayerList()
                                                        .getPlayer(
                                                                currentTrader.getUUID()
                                                        ) != null
                                ) {
                                    player.displayClientMessage(
                                            Component.literal(
                                                    "This villager is busy trading with another player."
                                            ),
                                            false
                                    );

                                    return;
                                }

                                // Clears the stale trader so the assignment below replaces them.
                                villager.setTradingPlayer(null);
                            }
                        }

                        // The villager is bound to this player before the menu opens, so later
                        // requests from other players see isTrading as true and hit the busy check
                        // above.
                        villager.setTradingPlayer(player);

                        // The factory ignores its player argument and builds the menu around the
                        // looked-up villager. The title is a fixed literal instead of the
                        // villager's own name.
                        player.openMenu(
                                new SimpleMenuProvider(
                                        (containerId, inventory, ignoredPlayer) ->
                                                new MerchantMenu(
                                                        containerId,
                                                        inventory,
                                                        villager
                                                ),
                                        Component.literal("Villager Trades")
                                )
                        );

                        // Offers are sent only when the menu now open is a MerchantMenu. Its
                        // containerId tags the offers packet so the client applies the offers,
                        // level, XP, progress-bar and restock flags to that open screen. Without
                        // this packet the client screen has no offers to show.
                        if (
                                player.containerMenu
                                        instanceof MerchantMenu merchantMenu
                        ) {
                            player.sendMerchantOffers(
                                    merchantMenu.containerId,
                                    villager.getOffers(),
                                    villager.getVillagerData().getLevel(),
                                    villager.getVillagerXp(),
                                    villager.showProgressBar(),
                                    villager.canRestock()
                            );
                        }
                    });
                }
        );

        // Opens the trade creation menu with no precondition. The items offered for a trade later
        // come from this menu's server-side container.
        registrar.playToServer(
                PlayerTradeCreateOpenPayload.TYPE,
                PlayerTradeCreateOpenPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        player.openMenu(
                                new SimpleMenuProvider(
                                        (containerId, inventory, ignoredPlayer) ->
                                                new PlayerTradeCreateMenu(
                                                        containerId,
                                                        inventory
                                                ),
                                        Component.literal("Create Trade")
                                )
                        );
                    });
                }
        );

        // Sends the whole trade board, and only to the player who asked.
        registrar.playToServer(
                PlayerTradeListRequestPayload.TYPE,
                PlayerTradeListRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> sendTradeBoard(player));
                }
        );

        // Sends the requester their own inbox entries, keyed by their UUID.
        registrar.playToServer(
                TradeInboxRequestPayload.TYPE,
                TradeInboxRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        PlayerTradeSavedData data =
                                PlayerTradeSavedData.get(player.getServer());

                        // The payload receives a new ArrayList filled from the inbox entries at
                        // this moment, so its contents are fixed when it is built.
                        TradeInboxPayload inboxPayload =
                                new TradeInboxPayload(
                                        new ArrayList<>(
                                                data.getInboxEntries(player.getUUID())
                                        )
                                );

                        player.connection.send(
                                new ClientboundCustomPayloadPacket(inboxPayload)
                        );
                    });
                }
        );

        // Completes another player's listed trade on behalf of the sender.
        registrar.playToServer(
                PlayerTradeRequestPayload.TYPE,
                PlayerTradeRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        PlayerTradeSavedData data =
                                PlayerTradeSavedData.get(player.getServer());

                        // Looked up before completion, since completing may remove the trade
                        PlayerTrade trade =
                                data.getTrade(payload.tradeUUID());

                        boolean success =
                                PlayerTradeManager.completeTrade(
                                        player,
                                        payload.tradeUUID()
                                );

                        // After a success, the seller's inbox is pushed only if the seller is
                        // online. If getPlayer returns null, no push happens, and that seller sees
                        // the entry the next time they request their inbox.
                        if (success) {
                            // The trade is null when the UUID was unknown before completion. In
                            // that case the seller cannot be found, so only the broadcast and the
                            // message below run.
                            if (trade != null) {
                                ServerPlayer seller =
                                        player.getServer()
                                                .getPlayerList()
                                                .getPlayer(trade.getSellerUUID());

                                if (seller != null) {
                                    sendTradeInbox(seller);
                                }
                            }

                            // The board is rebroadcast to everyone because completing a trade
                            // changes the shared list every client may be showing.
                            sendTradeBoardToAll(player.getServer());

                            player.displayClientMessage(
                                    Component.literal("Trade completed successfully."),
                                    false
                            );
                        } else {
                            player.displayClientMessage(
                                    Component.literal("Trade could not be completed."),
                                    false
                            );
                        }
                    });
                }
        );

        // Claims one inbox entry for the sender through PlayerTradeManager.
        registrar.playToServer(
                TradeInboxReceivePayload.TYPE,
                TradeInboxReceivePayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        boolean success =
                                PlayerTradeManager.receiveInboxEntry(
                                        player,
                                        payload.entryUUID()
                                );

                        // The inbox is resent whether or not the claim succeeded, so the client
                        // list is brought back in line with the saved data in both cases.
                        PlayerTradeSavedData data =
                                PlayerTradeSavedData.get(player.getServer());

                        TradeInboxPayload inboxPayload =
                                new TradeInboxPayload(
                                        new ArrayList<>(
                                                data.getInboxEntries(player.getUUID())
                                        )
                                );

                        player.connection.send(
                                new ClientboundCustomPayloadPacket(inboxPayload)
                        );

                        // The failure message comes after the resync, so the player already sees
                        // the current inbox when it arrives.
                        if (!success) {
                            player.displayClientMessage(
                                    Component.literal("Trade payment could not be received."),
                                    false
                            );
                        }
                    });
                }
        );

        // Creates a listing. The offered items come from the server-side menu container, and the
        // requested items come from the payload.
        registrar.playToServer(
                PlayerTradeCreatePayload.TYPE,
                PlayerTradeCreatePayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        // The sender must currently have a PlayerTradeCreateMenu open. Otherwise
                        // there is no server-held container to take the offered items from, and
                        // the request is refused with a result payload instead of a chat message.
                        if (
                                !(
                                        player.containerMenu
                                                instanceof PlayerTradeCreateMenu menu
                                )
                        ) {
                            player.connection.send(
                                    new ClientboundCustomPayloadPacket(
                                            new PlayerTradeCreateResultPayload(
                                                    false,
                                                    "Trade creation failed: invalid menu."
                                            )
                                    )
                            );

                            return;
                        }

                        boolean success =
                                PlayerTradeManager.createTrade(
                                        player,
                                        menu.getOfferingContainer(),
                                        payload.requestedItems()
                                );

                        // A refusal from createTrade leaves the menu open and untouched, and
                        // reports a generic failure.
                        if (!success) {
                            player.connection.send(
                                    new ClientboundCustomPayloadPacket(
                                            new PlayerTradeCreateResultPayload(
                                                    false,
                                                    "Trade creation failed."
                                            )
                                    )
                            );

                            return;
                        }

                        // The menu is flagged before closeContainer runs, so it already carries
                        // the created state at the moment it is closed.
                        menu.markTradeCreated();

                        player.closeContainer();

                        // The board is broadcast before the creator gets the success result, so
                        // every client, including the creator, receives the new listing first.
                        sendTradeBoardToAll(player.getServer());

                        player.connection.send(
                                new ClientboundCustomPayloadPacket(
                                        new PlayerTradeCreateResultPayload(
                                                true,
                                                "Trade created successfully."
                                        )
                                )
                        );
                    });
                }
        );

        // Cancels a listing through PlayerTradeManager. The board is broadcast only on success.
        registrar.playToServer(
                PlayerTradeCancelPayload.TYPE,
                PlayerTradeCancelPayload.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();

                    context.enqueueWork(() -> {
                        boolean success =
                                PlayerTradeManager.cancelTrade(
                                        player,
                                        payload.tradeUUID()
                                );

                        if (success) {
                            sendTradeBoardToAll(player.getServer());

                            player.displayClientMessage(
                                    Component.literal("Trade cancelled successfully."),
                                    false
                            );
                        } else {
                            player.displayClientMessage(
                                    Component.literal("Trade could not be cancelled."),
                                    false
                            );
                        }
                    });
                }
        );
    }

    /**
     * Builds the board from the values of the saved trade map, copied into a new list, and sends
     * it to one player. An empty map produces an empty list, not a skipped send.
     */
    private static void sendTradeBoard(ServerPlayer player) {
        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.getServer());

        PlayerTradeListPayload payload =
                new PlayerTradeListPayload(
                        new ArrayList<>(data.getTrades().values())
                );

        player.connection.send(new ClientboundCustomPayloadPacket(payload));
    }

    /**
     * Builds one payload and sends that same instance to every player in the server's player list.
     * Players who join later get the board only when they request it.
     */
    private static void sendTradeBoardToAll(MinecraftServer server) {
        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(server);

        PlayerTradeListPayload payload =
                new PlayerTradeListPayload(
                        new ArrayList<>(data.getTrades().values())
                );

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(
                    new ClientboundCustomPayloadPacket(payload)
            );
        }
    }

    /**
     * Pushes a player's current inbox entries to that player. It is used for the seller after a
     * completed trade.
     */
    private static void sendTradeInbox(ServerPlayer player) {
        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.getServer());

        TradeInboxPayload payload =
                new TradeInboxPayload(
                        new ArrayList<>(
                                data.getInboxEntries(player.getUUID())
                        )
                );

        player.connection.send(
                new ClientboundCustomPayloadPacket(payload)
        );
    }
}
