/*
 * Delivers the six clientbound payload types to client-side handlers without linking to the client
 * network class at compile time. On each call it resolves that class by name. It then matches the
 * payload against each type in turn and invokes the static method named for that type, passing the
 * payload and the context.
 */
package com.jalnoro.aerotradesystem.network;

import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateResultPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeListPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoResponsePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovedPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradePayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Never instantiated, because the private constructor leaves only the static handle method.
 */
public final class ClientPayloadBridge {
    private ClientPayloadBridge() {
    }

    // Dispatches by reflection so client-only classes are never loaded on a dedicated server
    public static void handle(
            CustomPacketPayload payload,
            IPayloadContext context
    ) {
        // The class is looked up on every call, before any type check. If the class cannot be
        // loaded, every payload fails, including types that no branch matches.
        try {
            Class<?> clientNetworkClass =
                    Class.forName(
                            "com.jalnoro.aerotradesystem.client.AeroTradeSystemClientNetwork"
                    );

            // Each branch looks up its method by exact name and parameter types. invoke is called
            // with a null target, so the client method must be public and static with exactly this
            // signature.
            if (payload instanceof VillagerTradePayload tradePayload) {
                clientNetworkClass.getMethod(
                        "handleVillagerTrade",
                        VillagerTradePayload.class,
                        IPayloadContext.class
                ).invoke(null, tradePayload, context);

                return;
            }

            if (payload instanceof VillagerRemovedPayload removedPayload) {
                clientNetworkClass.getMethod(
                        "handleVillagerRemoved",
                        VillagerRemovedPayload.class,
                        IPayloadContext.class
                ).invoke(null, removedPayload, context);

                return;
            }

            if (payload instanceof VillagerInfoResponsePayload infoPayload) {
                clientNetworkClass.getMethod(
                        "handleVillagerInfoResponse",
                        VillagerInfoResponsePayload.class,
                        IPayloadContext.class
                ).invoke(null, infoPayload, context);

                return;
            }

            if (payload instanceof PlayerTradeListPayload tradeListPayload) {
                clientNetworkClass.getMethod(
                        "handlePlayerTradeList",
                        PlayerTradeListPayload.class,
                        IPayloadContext.class
                ).invoke(null, tradeListPayload, context);

                return;
            }

            if (payload instanceof TradeInboxPayload inboxPayload) {
                clientNetworkClass.getMethod(
                        "handleTradeInbox",
                        TradeInboxPayload.class,
                        IPayloadContext.class
                ).invoke(null, inboxPayload, context);

                return;
            }

            // The last branch has no return, and a payload of a type not listed here falls through
            // and does nothing.
            if (payload instanceof PlayerTradeCreateResultPayload resultPayload) {
                clientNetworkClass.getMethod(
                        "handlePlayerTradeCreateResult",
                        PlayerTradeCreateResultPayload.class,
                        IPayloadContext.class
                ).invoke(null, resultPayload, context);
            }
        } catch (Exception exception) {
            // All failures are rethrown with the original as the cause, including a missing class
            // or method, an access error, or an exception thrown inside the client handler, which
            // invoke wraps.
            throw new RuntimeException(
                    "Failed to dispatch client payload.",
                    exception
            );
        }
    }
}
