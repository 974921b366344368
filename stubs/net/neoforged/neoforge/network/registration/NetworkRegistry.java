// Stand-in for NeoForge's payload registry and transport: a payload is encoded with its registered codec,
// decoded back and handed to the receiving side's handler, all in this process.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Payloads never leave the process: deliver encodes, decodes and calls the handler at once.
 * NeoForge writes the bytes to the connection and decodes and handles them on the receiving end.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration> REGISTRATIONS = new HashMap<>();

    private NetworkRegistry() {
    }

    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler, Set<PacketFlow> flows) {
        if (REGISTRATIONS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        REGISTRATIONS.put(type.id(), new Registration((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec,
                (IPayloadHandler<CustomPacketPayload>) handler, flows));
    }

    /** Sends a payload one way; a client-bound one for a player who is not the local client's has no receiver and is dropped. */
    public static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receivingPlayer, Executor receivingSide) {
        Registration registration = REGISTRATIONS.get(payload.type().id());
        if (registration == null || !registration.flows().contains(flow)) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to be sent " + flow);
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        CustomPacketPayload decoded = registration.codec().decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        if (receivingPlayer != null) {
            registration.handler().handle(decoded, new Context(receivingPlayer, flow, receivingSide));
        }
    }

    private record Registration(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec,
                                IPayloadHandler<CustomPacketPayload> handler, Set<PacketFlow> flows) {
    }

    /**
     * This context only carries the player, the flow and an executor. NeoForge's payload context
     * also offers replying, disconnecting and access to the connection.
     */
    private record Context(Player player, PacketFlow flow, Executor side) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return CompletableFuture.runAsync(task, side);
        }
    }
}
