package com.jalnoro.aerotradesystem;

import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateOpenPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.trade.PlayerTradeSavedData;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Boots the game as the launcher does, and acts as players do: through the host's own entry points.
 */
public final class Game {
    public final Minecraft minecraft;
    public final MinecraftServer server;

    /**
     * The server is this single-player client's integrated server; both run in this process and
     * are ticked by tick.
     */
    private Game(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.server = minecraft.getSingleplayerServer();
    }

    public static Game boot(Path gameDirectory, String username) {
        // Each boot opens the world named "world" in the given directory, so restart finds the
        // same save.
        return new Game(Main.boot(gameDirectory, "world", username));
    }

    /** Leaves, stops the server (which saves) and starts a new one on the same world, joining as the given player. */
    public Game restart(String username) {
        // Order matters: the client leaves, the server stops and saves, one client tick runs, and
        // only then a new boot.
        minecraft.disconnect();
        server.stop();
        minecraft.tick();
        return boot(minecraft.gameDirectory, username);
    }

    /** Leaves and stops the server, as quitting to the title screen does, so the next boot starts clean. */
    public void quit() {
        // Disconnect is skipped when the client holds no connection, so quit also works after a
        // test has left.
        if (minecraft.getConnection() != null) {
            minecraft.disconnect();
        }
        server.stop();
        minecraft.tick();
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Server before client in each step, so one tick carries a request to its handler and
            // the answer back to the chat.
            server.tickServer();
            minecraft.tick();
        }
    }

    /** The local client's player on the server. */
    public ServerPlayer player() {
        // Looked up by the client player's UUID, so this is the server-side entity of the booted
        // user.
        return server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** Logs in a second player who has no client of his own. */
    public ServerPlayer join(String name) {
        return server.getPlayerList().placeNewPlayer(name, null);
    }

    /**
     * No second cost. For example offer(WHEAT, 20, EMERALD, 1, 16) is 20 wheat for 1 emerald, 16
     * times.
     */
    public static MerchantOffer offer(Item cost, int costCount, Item result, int resultCount, int maxUses) {
        return new MerchantOffer(new ItemStack(cost, costCount), ItemStack.EMPTY, new ItemStack(result, resultCount), maxUses);
    }

    public Villager spawnVillager(VillagerProfession profession, int level, double x, MerchantOffer... offers) {
        // Only x varies; every villager stands at y 64, z 0 in the overworld.
        Villager villager = new Villager(server.overworld(), new VillagerData(profession, level));
        villager.getOffers().addAll(List.of(offers));
        villager.setPos(x, 64, 0);
        server.overworld().addFreshEntity(villager);
        return villager;
    }

    /** The player right-clicks the villager, trades with it for a tick and closes its menu, which discovers it. */
    public Villager discover(ServerPlayer player, Villager villager) {
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        tick(1);
        player.closeContainer();
        return villager;
    }

    /** Runs a command from a console-like source with the given permission level; returns what it was told. */
    public List<String> runCommand(int permissionLevel, String command) {
        List<String> messages = new ArrayList<>();
        // Every message the command sends to its source is collected, in the order sent.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(message -> messages.add(message.getString()),
                server, server.overworld(), permissionLevel), command);
        return messages;
    }

    public List<String> chat() {
        return minecraft.getChatMessages().stream().map(Component::getString).toList();
    }

    public void openInventory() {
        minecraft.setScreen(new InventoryScreen(minecraft.player));
    }

    public GuiGraphics render(int mouseX, int mouseY) {
        return minecraft.render(mouseX, mouseY);
    }

    /** What the current screen shows, as text, with the mouse at the given place. */
    public List<String> screenText(int mouseX, int mouseY) {
        return render(mouseX, mouseY).drawnText().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /**
     * Only visible widgets whose label matches exactly; the first match wins, and none fails the
     * test with the screen named.
     */
    public AbstractWidget widget(String label) {
        return minecraft.screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible
                        && widget.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast)
                .findFirst()
                .orElseThrow(() -> new AssertionError("No button '" + label + "' on " + minecraft.screen));
    }

    public void clickButton(String label) {
        AbstractWidget widget = widget(label);
        // Clicks the widget's centre, e.g. x 100 and width 60 give x 130.
        click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    /** Clicks where the given text was drawn in the last frame, as on a button drawn each frame. */
    public void clickText(String text) {
        GuiGraphics.DrawnText drawn = render(0, 0).drawnText().stream()
                .filter(candidate -> candidate.text().equals(text))
                .findFirst()
                .orElseThrow(() -> new AssertionError("No text '" + text + "' on " + minecraft.screen));
        // Two pixels in from the text's top left lands on the text rather than on its edge.
        click(drawn.x() + 2, drawn.y() + 2);
    }

    public void click(int x, int y) {
        // The screen is taken once, so the release goes to the screen that got the press even if
        // the press replaced it.
        Screen screen = minecraft.screen;
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    public void type(String text) {
        for (char character : text.toCharArray()) {
            minecraft.screen.charTyped(character, 0);
        }
    }

    /** The player's client sends a payload to the server (as PacketDistributor.sendToServer does), then a tick runs it. */
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        // Handed to the server as if it had arrived from that player; the tick then runs its
        // handler.
        NetworkRegistry.deliver(payload, PacketFlow.SERVERBOUND, player, server);
        tick(1);
    }

    /**
     * The seller posts a trade as his client does: opens the create menu, shift-clicks each offered stack in from
     * his hotbar (which it overwrites) and sends the requested items. Returns the new trade's id, or null.
     */
    public UUID postTrade(ServerPlayer seller, List<ItemStack> offered, RequestedItem... requested) {
        // Ids present before, so the new trade is found by difference.
        Set<UUID> before = new HashSet<>(PlayerTradeSavedData.get(server).getTrades().keySet());
        send(seller, new PlayerTradeCreateOpenPayload());
        for (int slot = 0; slot < offered.size(); slot++) {
            // Copied so the caller's stacks stay unchanged; the hotbar slot's previous item is
            // lost.
            seller.getInventory().setItem(slot, offered.get(slot).copy());
            // Hotbar slot n is the create menu's slot 33 + n
            seller.containerMenu.clicked(33 + slot, 0, ClickType.QUICK_MOVE, seller);
        }
        send(seller, new PlayerTradeCreatePayload(List.of(requested)));
        // The one id absent before; null when the server created no trade.
        return PlayerTradeSavedData.get(server).getTrades().keySet().stream()
                .filter(id -> !before.contains(id)).findFirst().orElse(null);
    }

    /** Opens the inventory and clicks its player-head button, which opens the Player Trade Board. */
    public void openPlayerTradeBoard() {
        openInventory();
        // The player-head button, the same point as HEAD_X and HEAD_Y in the board test.
        click(310, 122);
        // The tick brings the server's answer to the board's request for the trade list.
        tick(1);
    }
}
