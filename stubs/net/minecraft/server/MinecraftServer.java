// Stand-in for Minecraft's integrated server: three levels on a world directory, players, commands and a tick.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final RegistryAccess registryAccess = RegistryAccess.of(Enchantments.createRegistry());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path worldDirectory;
    private int tickCount;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldDirectory.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDirectory.resolve("DIM-1").resolve("data")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldDirectory.resolve("DIM1").resolve("data")));
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        LOGGER.info("Started integrated server");
    }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Here tasks run between the Pre and Post tick events, and only those queued before the
        // loop starts; Minecraft runs queued tasks outside tickServer.
        for (int pending = tasks.size(); pending > 0; pending--) {
            tasks.poll().run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (var player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
        levels.values().forEach(level -> level.getDataStorage().save());
        CompoundTag levelData = new CompoundTag();
        levelData.putString("LevelName", worldDirectory.getFileName().toString());
        levelData.putInt("Time", tickCount);
        try {
            NbtIo.write(levelData, worldDirectory.resolve("level.dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not save " + worldDirectory, exception);
        }
        LOGGER.info("Saved the world");
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, overworld(), 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
