// Stand-in for Minecraft's ServerPlayer: the server's side of a player, with its menus and connection.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name, new Inventory());
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, serverLevel(), permissionLevel);
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // overlay is dropped, so action-bar text arrives as chat.
        connection.sendSystemMessage(message);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        // A null menu goes unchecked; Minecraft returns an empty OptionalInt when the provider
        // gives none.
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        connection.openScreen(containerMenu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
                                   boolean showProgress, boolean canRestock) {
        // Sets the offers on this server-side menu with no packet; level, xp, progress and restock
        // are ignored.
        if (containerMenu instanceof MerchantMenu merchantMenu && merchantMenu.containerId == containerId) {
            MerchantOffers sent = new MerchantOffers();
            sent.addAll(offers);
            merchantMenu.setOffers(sent);
        }
    }

    /** Closes the open menu from the server's side, which also closes the client's screen. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        connection.closeScreen();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }
}
