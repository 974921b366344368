/*
 * Holds one trade offer as an immutable value: two cost stacks, a result stack, its use count, its
 * use limit and an out-of-stock flag. STREAM_CODEC carries it over the network, and equals and
 * hashCode compare two offers by content rather than by identity.
 */
package com.jalnoro.aerotradesystem;

import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class TradeData {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int uses;
    private final int maxUses;
    private final boolean outOfStock;

    /**
     * Fields are written and read in the listed order, and the decoded values go to the
     * constructor in that same order, so reordering either side breaks decoding; the optional
     * codec lets a stack be empty, such as an unused second cost.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TradeData> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, TradeData::getCostA,
            ItemStack.OPTIONAL_STREAM_CODEC, TradeData::getCostB,
            ItemStack.OPTIONAL_STREAM_CODEC, TradeData::getResult,
            ByteBufCodecs.VAR_INT, TradeData::getUses,
            ByteBufCodecs.VAR_INT, TradeData::getMaxUses,
            ByteBufCodecs.BOOL, TradeData::isOutOfStock,
            TradeData::new
    );

    /**
     * Each stack is copied, so later changes to the caller's stacks do not reach this object; a
     * null stack throws here.
     */
    public TradeData(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, boolean outOfStock) {
        this.costA = costA.copy();
        this.costB = costB.copy();
        this.result = result.copy();
        this.uses = uses;
        this.maxUses = maxUses;
        this.outOfStock = outOfStock;
    }

    /**
     * The getters return the stored stacks themselves, so changing a returned stack changes this
     * trade.
     */
    public ItemStack getCostA() { return costA; }
    public ItemStack getCostB() { return costB; }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public boolean isOutOfStock() { return outOfStock; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TradeData other)) return false;

        // Two offers match only if all three stacks agree on item, components and count, and the
        // three plain fields are equal.
        return ItemStack.isSameItemSameComponents(costA, other.costA) &&
                ItemStack.isSameItemSameComponents(costB, other.costB) &&
                ItemStack.isSameItemSameComponents(result, other.result) &&
                costA.getCount() == other.costA.getCount() &&
                costB.getCount() == other.costB.getCount() &&
                result.getCount() == other.result.getCount() &&
                uses == other.uses &&
                maxUses == other.maxUses &&
                outOfStock == other.outOfStock;
    }

    @Override
    public int hashCode() {
        // Hashes item and count but not components, so offers that differ only in components share
        // a hash, which stays consistent with equals.
        return Objects.hash(
                costA.getItem(), costA.getCount(),
                costB.getItem(), costB.getCount(),
                result.getItem(), result.getCount(),
                uses, maxUses, outOfStock
        );
    }
}
