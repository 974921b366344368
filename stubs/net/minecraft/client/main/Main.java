// Stand-in for Minecraft's launcher: loads the mod, starts the integrated server on <gameDir>/saves/<world>,
// joins it, runs the game for --ticks ticks, leaves and stops the server (which saves).
package net.minecraft.client.main;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public class Main {
    public static void main(String[] args) {
        String username = "Player";
        Path gameDirectory = Paths.get("run");
        String world = "world";
        int ticks = 100;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--username" -> username = args[i + 1];
                case "--gameDir" -> gameDirectory = Paths.get(args[i + 1]);
                case "--world" -> world = args[i + 1];
                case "--ticks" -> ticks = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }

        Minecraft minecraft = boot(gameDirectory, world, username);
        MinecraftServer server = minecraft.getSingleplayerServer();
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
            minecraft.tick();
        }
        minecraft.disconnect();
        server.stop();
    }

    /** Loads the mod (once per JVM), starts a server on the world and joins it as the given player. */
    public static Minecraft boot(Path gameDirectory, String world, String username) {
        Minecraft minecraft = new Minecraft(new User(username), gameDirectory);
        ModLoader.load(gameDirectory, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(gameDirectory.resolve("saves").resolve(world));
        server.start();
        minecraft.joinServer(server);
        return minecraft;
    }
}
