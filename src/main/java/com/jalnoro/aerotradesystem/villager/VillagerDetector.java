/*
 * Keeps villager trade data in step with the world around online players and mirrors it into two
 * stores: each player's personal discovered-villager data in VillagerTradeSavedData and the global
 * VillagerRegistry. Every tenth server tick, villagers near each player are rescanned, and those
 * the player has already discovered are refreshed and re-sent when their trades change. Discovery
 * itself only happens through a main-hand interaction: it queues a pending pair in
 * pendingManualTrades that a deferred server task confirms against the villager's current trading
 * player. On login, all discovered villagers are replayed to the client, and a villager's death
 * purges it from the registry and from every player's data.
 */
package com.jalnoro.aerotradesystem.villager;

import com.jalnoro.aerotradesystem.AeroTradeSystem;
import com.jalnoro.aerotradesystem.TradeData;
import com.jalnoro.aerotradesystem.data.PlayerVillagerData;
import com.jalnoro.aerotradesystem.data.VillagerTradeSavedData;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovedPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class VillagerDetector {

    /**
     * Counts server ticks since the last scan and is reset to 0 when it reaches 10, so a scan runs
     * on every tenth tick.
     */
    private static int tickCounter = 0;
    /**
     * Maps a player UUID to the villager UUID from that player's latest interaction; the deferred
     * check removes the entry on every path, and a newer interaction by the same player overwrites
     * it, so an older pending task sees a mismatch.
     */
    private static final Map<UUID, UUID> pendingManualTrades = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;

        // Ticks 1 to 9 return here; on tick 10 the counter goes back to 0 and the scan below runs.
        if (tickCounter < 10) return;
        tickCounter = 0;

        VillagerTradeSavedData savedData = VillagerTradeSavedData.get(event.getServer());

        event.getServer().getPlayerList().getPlayers().forEach(player -> {
            PlayerVillagerData playerData = savedData.getPlayerData(player.getUUID());

            double radius = 32.0;
            // A cube reaching 32 blocks from the player on each axis, 64 blocks across, not a
            // sphere, so corner villagers up to about 55 blocks away are included.
            AABB searchArea = new AABB(
                    player.getX() - radius, player.getY() - radius, player.getZ() - radius,
                    player.getX() + radius, player.getY() + radius, player.getZ() + radius
            );

            // Villagers whose health has reached zero are skipped so that dying entities are not
            // written back into either store.
            player.level().getEntitiesOfClass(Villager.class, searchArea, villager ->
                    !villager.isDeadOrDying()).forEach(villager -> {

                UUID villagerUUID = villager.getUUID();
                // A fresh snapshot is built on every scan and compared by value with the stored
                // one through VillagerTradeData.equals.
                VillagerTradeData villagerData = readVillagerData(villager);

                // Only villagers the player already knows are refreshed here; new ones enter the
                // player's data only through discoverVillagerForPlayer.
                if (playerData.hasDiscovered(villagerUUID)) {
                    var record = playerData.getVillager(villagerUUID);
                    if (record != null) {
                        // All three comparisons run before the setters below, because the setters
                        // overwrite the values being compared against.
                        boolean positionChanged = !record.getLastKnownPosition().equals(villager.blockPosition());
                        boolean dimensionChanged = !record.getDimension().equals(villager.level().dimension());
                        boolean tradeDataChanged = !record.getTradeData().equals(villagerData);

                        record.setLastKnownPosition(villager.blockPosition());
                        record.setDimension(villager.level().dimension());

                        if (tradeDataChanged) {
                            record.setTradeData(villagerData);
                        }

                        // The save is marked dirty only when something differs, so an unchanged
                        // scan does not schedule a write.
                        if (positionChanged || dimensionChanged || tradeDataChanged) {
                            savedData.setDirty();
                        }

                        // Movement alone is saved but not sent; the client only gets a new payload
                        // when the trade snapshot differs.
                        if (tradeDataChanged) {
                            AeroTradeSystem.LOGGER.info("VILLAGER UPDATED FOR PLAYER {}: {}",
                                    player.getName().getString(), villagerUUID);
                            handleVillagerUpdate(player, villagerData);
                        }
                    }
                }

                // The registry is touched for every villager in range, discovered or not, and a
                // villager near two players is processed once for each of them.
                var globalRecord = VillagerRegistry.getVillager(villagerUUID, (ServerLevel) villager.level());
                // A first sighting stores the full snapshot, while later scans update only
                // position and dimension, so the registry keeps the trade data from the first
                // sighting.
                if (globalRecord == null) {
                    VillagerRegistry.updateVillager(villager, villagerData);
                } else {
                    VillagerRegistry.updateVillagerLocation(villager);
                }
            });
        });
    }

    @SubscribeEvent
    public static void onVillagerInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getTarget() instanceof Villager villager)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The interact event can fire once for each hand; only the main hand counts, so one click
        // queues one pending check.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        pendingManualTrades.put(player.getUUID(), villager.getUUID());

        // The check runs later on the server thread, after the interaction has been handled, so
        // getTradingPlayer shows whether a trade screen actually opened for this player.
        player.server.execute(() -> {
            // Each early exit clears the entry so that stale pairs do not build up in the map.
            if (player.isRemoved()) {
                pendingManualTrades.remove(player.getUUID());
                return;
            }

            if (villager.isRemoved() || villager.isDeadOrDying()) {
                pendingManualTrades.remove(player.getUUID());
                return;
            }

            UUID pendingVillager = pendingManualTrades.get(player.getUUID());
            // A mismatch means the player interacted with another villager before this task ran.
            if (!villager.getUUID().equals(pendingVillager)) {
                pendingManualTrades.remove(player.getUUID());
                return;
            }

            // This is a reference comparison: a discovery counts only when this exact player
            // entity is the villager's current trading partner.
            if (villager.getTradingPlayer() != player) {
                pendingManualTrades.remove(player.getUUID());
                return;
            }

            discoverVillagerForPlayer(player, villager);
            pendingManualTrades.remove(player.getUUID());
        });
    }

    /**
     * Either refreshes a known villager or adds a new one to the player's data, and sends the
     * resulting snapshot to that player in both cases.
     */
    private static void discoverVillagerForPlayer(ServerPlayer player, Villager villager) {
        VillagerTradeSavedData savedData = VillagerTradeSavedData.get(player.server);
        PlayerVillagerData playerData = savedData.getPlayerData(player.getUUID());

        UUID villagerUUID = villager.getUUID();
        VillagerTradeData villagerData = readVillagerData(villager);

        // A villager without offers is neither added nor refreshed.
        if (villagerData.getTrades().isEmpty()) return;

        // Unlike the tick scan, trading with a known villager overwrites every stored field and
        // re-sends the data even when nothing changed.
        if (playerData.hasDiscovered(villagerUUID)) {
            var record = playerData.getVillager(villagerUUID);
            if (record != null) {
                record.setLastKnownPosition(villager.blockPosition());
                record.setDimension(villager.level().dimension());
                record.setTradeData(villagerData);
                savedData.setDirty();
                handleVillagerUpdate(player, villagerData);
            }
            return;
        }

        boolean added = playerData.addVillager(villager, villagerData);
        // When addVillager reports false, nothing is saved, sent or logged.
        if (!added) return;

        savedData.setDirty();

        handleVillagerUpdate(player, villagerData);
        AeroTradeSystem.LOGGER.info("PLAYER {} MANUALLY DISCOVERED VILLAGER {}",
                player.getName().getString(), villagerUUID);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        VillagerTradeSavedData savedData = VillagerTradeSavedData.get(player.server);
        PlayerVillagerData playerData = savedData.getPlayerData(player.getUUID());

        // Send all previously discovered villagers to the player
        for (var record : playerData.getDiscoveredVillagers().values()) {
            // One payload is sent per villager, so a player with 40 discovered villagers receives
            // 40 packets on login.
            PacketDistributor.sendToPlayer(player,
                    new VillagerTradePayload(record.getTradeData()));
        }

        AeroTradeSystem.LOGGER.info("Loaded {} personal villagers for {}",
                playerData.getDiscoveredVillagers().size(), player.getName().getString());
    }

    @SubscribeEvent
    public static void onVillagerDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity() instanceof Villager villager)) return;

        ServerLevel level = (ServerLevel) villager.level();
        UUID villagerUUID = villager.getUUID();

        // Remove from global registry
        if (VillagerRegistry.contains(villagerUUID, level)) {
            VillagerRegistry.removeVillager(villagerUUID, level);
            AeroTradeSystem.LOGGER.info("REMOVED DEAD VILLAGER: {}", villagerUUID);
        }

        VillagerTradeSavedData savedData = VillagerTradeSavedData.get(level.getServer());
        // Every player's data is scanned, including that of offline players; their entries are
        // removed too, so the villager is not replayed at their next login.
        for (var entry : savedData.getAllPlayerData().entrySet()) {
            UUID playerUUID = entry.getKey();
            PlayerVillagerData playerData = entry.getValue();

            if (playerData.removeVillager(villagerUUID)) {
                savedData.setDirty();
                // getPlayer returns null for players who are offline; those players only lose the
                // saved entry and get no packet.
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerUUID);
                if (player != null) {
                    PacketDistributor.sendToPlayer(player,
                            new VillagerRemovedPayload(villagerUUID));
                }
            }
        }
    }

    /**
     * Copies each current offer into a TradeData in offer order, using the base first cost rather
     * than the adjusted price, together with profession, level and name.
     */
    private static VillagerTradeData readVillagerData(Villager villager) {
        List<TradeData> trades = new ArrayList<>();
        if (!villager.getOffers().isEmpty()) {
            for (MerchantOffer trade : villager.getOffers()) {
                TradeData tradeData = new TradeData(
                        trade.getBaseCostA(),
                        trade.getCostB(),
                        trade.getResult(),
                        trade.getUses(),
                        trade.getMaxUses(),
                        trade.isOutOfStock()
                );
                trades.add(tradeData);
            }
        }

        // An empty string stands for no custom name, so the string codec in VillagerTradeData
        // always has a value to write.
        String customName = "";
        if (villager.hasCustomName()) {
            customName = villager.getCustomName().getString();
        }

        return new VillagerTradeData(
                villager.getUUID(),
                villager.getVillagerData().getProfession(),
                villager.getVillagerData().getLevel(),
                trades,
                customName
        );
    }

    /**
     * The single send path for trade snapshots, used by both the scan and discovery; it logs each
     * send.
     */
    private static void handleVillagerUpdate(ServerPlayer player, VillagerTradeData data) {
        AeroTradeSystem.LOGGER.info("SENDING VILLAGER DATA TO PLAYER: {}", player.getName().getString());
        PacketDistributor.sendToPlayer(player, new VillagerTradePayload(data));
    }
}
