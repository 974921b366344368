// Stand-in for Minecraft's client end of the connection to the (in-process) server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    public LocalPlayer getPlayer() {
        return minecraft.player;
    }

    public void handleLogin(ServerGamePacketListenerImpl server) {
        this.server = server;
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, server.player);
    }

    public void send(CustomPacketPayload payload) {
        // Hands the payload to the server's handlers at once on this thread, where Minecraft sends
        // a packet over the connection.
        NetworkRegistry.deliver(payload, PacketFlow.SERVERBOUND, server.player, server.player.server);
    }

    public void sendContainerClick(AbstractContainerMenu menu, int slotIndex, int button, ClickType clickType) {
        // Applies the click to the given menu for the server player directly, with no packet sent.
        menu.clicked(slotIndex, button, clickType, server.player);
    }

    public void sendContainerClose() {
        server.player.doCloseContainer();
    }

    public void disconnect() {
        server.player.server.getPlayerList().remove(server.player);
    }

    public void handleSystemChat(Component message) {
        minecraft.player.displayClientMessage(message, false);
    }

    public void handleOpenScreen(AbstractContainerMenu menu, Component title) {
        MenuScreens.create(menu, minecraft, title);
    }

    public void handleContainerClose() {
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            minecraft.setScreen(null);
        }
    }
}
