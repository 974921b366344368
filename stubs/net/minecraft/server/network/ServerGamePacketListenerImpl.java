// Stand-in for Minecraft's server end of a player's connection; it talks to the local client in-process.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final ClientPacketListener client;
    private final List<Component> systemMessages = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
        if (client != null) {
            client.handleLogin(this);
        }
    }

    public void send(Packet<?> packet) {
        // Any other packet is dropped; only custom payloads reach the client, handed over at once
        // on this thread.
        if (packet instanceof ClientboundCustomPayloadPacket customPayload) {
            NetworkRegistry.deliver(customPayload.payload(), PacketFlow.CLIENTBOUND,
                    client == null ? null : client.getPlayer(), client == null ? null : client.getMinecraft());
        }
    }

    /** Every chat line this player was sent, kept for reading. */
    public List<Component> getSystemMessages() {
        return systemMessages;
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        if (client != null) {
            client.handleSystemChat(message);
        }
    }

    public void openScreen(AbstractContainerMenu menu, Component title) {
        if (client != null) {
            client.handleOpenScreen(menu, title);
        }
    }

    public void closeScreen() {
        if (client != null) {
            client.handleContainerClose();
        }
    }
}
