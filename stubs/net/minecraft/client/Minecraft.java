// Stand-in for Minecraft's client: one player on the in-process server, its screen, chat and a game tick.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    /** The GUI-scaled size of the window: 1920x1080 at GUI scale 4. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Path gameDirectory;
    private final User user;
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> chatMessages = new ArrayList<>();

    public Minecraft(User user, Path gameDirectory) {
        this.user = user;
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Joins the server as this client's user, as opening a single player world does. */
    public void joinServer(MinecraftServer server) {
        singleplayerServer = server;
        level = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        connection = new ClientPacketListener(this);
        server.getPlayerList().placeNewPlayer(user.getName(), connection);
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        connection.disconnect();
        player = null;
        level = null;
        connection = null;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null && screen != newScreen) {
            screen.removed();
        }
        // A null screen simply leaves none open here, whereas the game's setScreen opens the title
        // screen when no level is loaded, and NeoForge also posts screen opening and closing
        // events.
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.poll().run();
        }
        // None of the game's client tick work runs between these two events in this stub; only the
        // queued tasks run before them.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void addChatMessage(Component message) {
        System.out.println("[CHAT] " + message.getString());
        chatMessages.add(message);
    }

    public List<Component> getChatMessages() {
        return chatMessages;
    }

    /** Draws the current screen as it looks with the mouse at the given place. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this, GUI_WIDTH, GUI_HEIGHT);
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen)).isCanceled()) {
            screen.render(graphics, mouseX, mouseY, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen));
        }
        graphics.renderDeferredTooltip();
        return graphics;
    }
}
