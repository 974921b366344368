// Stand-in for Minecraft's MerchantMenu: trading with a merchant; closing it frees the merchant.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private MerchantOffers offers = new MerchantOffers();

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        // This stub sets no menu type and adds no slots, while Minecraft's merchant menu has two
        // payment slots, a result slot and the player's inventory.
        super(null, containerId);
        this.trader = trader;
    }

    public Merchant getTrader() {
        return trader;
    }

    /** The offers the client was sent for this menu. */
    public MerchantOffers getOffers() {
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }
}
