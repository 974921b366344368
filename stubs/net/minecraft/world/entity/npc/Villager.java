// Stand-in for Minecraft's Villager: a merchant with a profession, a level and offers.
package net.minecraft.world.entity.npc;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity implements Merchant {
    private final MerchantOffers offers = new MerchantOffers();
    private final VillagerData villagerData;
    private Player tradingPlayer;

    public Villager(Level level, VillagerData villagerData) {
        super(level, UUID.randomUUID());
        this.villagerData = villagerData;
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public void setTradingPlayer(Player tradingPlayer) {
        this.tradingPlayer = tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public int getVillagerXp() {
        // Always 0 in this stub, while Minecraft returns the villager's accumulated trading
        // experience.
        return 0;
    }

    public boolean showProgressBar() {
        return true;
    }

    public boolean canRestock() {
        return true;
    }

    @Override
    public void interact(Player player, InteractionHand hand) {
        // Trading opens after only these three checks here. Minecraft's villager interaction also
        // turns away babies and sleeping villagers, updates special prices for the player, and
        // returns an InteractionResult.
        if (offers.isEmpty() || isTrading() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        setTradingPlayer(player);
        serverPlayer.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignoredPlayer) -> new MerchantMenu(containerId, inventory, this),
                hasCustomName() ? getCustomName() : Component.literal("Villager")));
        serverPlayer.sendMerchantOffers(serverPlayer.containerMenu.containerId, offers,
                villagerData.getLevel(), getVillagerXp(), showProgressBar(), canRestock());
    }
}
