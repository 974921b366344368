// Stand-in for Minecraft's PlayerList: players log in (offline-mode UUIDs) and out.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs a player in; {@code client} is the local client's end of the connection, or null for a player without one. */
    public ServerPlayer placeNewPlayer(String name, ClientPacketListener client) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), uuid, name);
        // This stub uses a fixed spawn point, where Minecraft places the player at the level's
        // spawn.
        player.setPos(0.5, 64.0, 0.5);
        server.overworld().addFreshEntity(player);
        players.add(player);
        player.connection = new ServerGamePacketListenerImpl(player, client);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * This stub neither saves the player nor posts PlayerLoggedOutEvent, unlike the NeoForge
     * server.
     */
    public void remove(ServerPlayer player) {
        player.doCloseContainer();
        player.discard();
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public void op(ServerPlayer player) {
        player.setPermissionLevel(4);
    }
}
