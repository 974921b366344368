/*
 * Runs the escrow lifecycle of player-to-player trades: createTrade moves a container's stacks
 * into a stored PlayerTrade, cancelTrade returns them to the seller, completeTrade swaps a buyer's
 * matching items for the escrow and stores the payment as an inbox entry, and receiveInboxEntry
 * hands those items over. Each public method loads PlayerTradeSavedData from the server, runs its
 * checks, moves items, and only then changes the saved data and saves it straight away. Every
 * failed check returns false. Inventory work is first tested on copied stacks for counts or space,
 * then applied to the real slots.
 */
package com.jalnoro.aerotradesystem.trade;

import com.jalnoro.aerotradesystem.AeroTradeSystem;
import com.jalnoro.aerotradesystem.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PlayerTradeManager {

    /**
     * Upper bound on how many item requests one trade may carry, enforced by
     * validateRequestedItems both at creation and at completion.
     */
    private static final int MAX_REQUESTED_ITEMS =
            3;

    /**
     * Caps the enchantment map of each request; a larger map makes validateRequestedItems reject
     * the whole list.
     */
    private static final int MAX_ENCHANTMENTS_PER_ITEM =
            16;

    /**
     * Slots 0 to 35 of the player inventory, the hotbar and main grid; armor and offhand slots are
     * never read, filled or emptied here.
     */
    private static final int PLAYER_STORAGE_SLOT_COUNT =
            36;

    /**
     * Puts every non-empty stack of the container into escrow for a new trade. Returns false, with
     * the container untouched, when the trade limit is reached, the requests are invalid, or the
     * container is empty or holds an invalid stack; only the limit case sends the player a
     * message.
     */
    public static boolean createTrade(
            ServerPlayer player,
            Container container,
            List<RequestedItem> requestedItems) {

        if (player == null || container == null) {
            return false;
        }

        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.server);

        // Counts this player's open trades by scanning all stored trades; with a limit of 3 and
        // three trades by this seller already stored, 3 >= 3 blocks the fourth.
        int activeTrades =
                0;

        for (PlayerTrade trade : data.getTrades().values()) {

            if (trade.getSellerUUID().equals(player.getUUID())) {

                activeTrades++;
            }
        }

        int maxTrades =
                Config.MAX_TRADES_PER_PLAYER.get();

        if (activeTrades >= maxTrades) {

            player.displayClientMessage(
                    Component.literal(
                            "Trade creation failed: You can only have " + maxTrades + " active trades."
                    ),
                    false
            );

            return false;
        }

        if (!validateRequestedItems(requestedItems)) {

            return false;
        }

        // Copies of each occupied slot, one entry per slot, so two slots of 32 stone give two
        // 32-stone entries.
        List<ItemStack> offeredItems =
                getContainerItems(container);

        if (offeredItems.isEmpty()) {

            return false;
        }

        for (ItemStack stack : offeredItems) {

            if (!isValidEscrowStack(stack)) {

                return false;
            }
        }

        // The stored escrow gets its own copies, separate from the list passed to removeItems.
        List<ItemStack> escrowItems =
                copyItems(offeredItems);

        // Container slots are shrunk only here, after all checks pass; removeItems confirms every
        // count before it touches a slot.
        if (!removeItems(container, offeredItems)) {

            return false;
        }

        // Requested items are rebuilt with a fresh enchantment map, so later changes to the
        // caller's objects do not alter the stored trade.
        PlayerTrade trade =
                new PlayerTrade(
                        UUID.randomUUID(),
                        player.getUUID(),
                        player.getName().getString(),
                        escrowItems,
                        copyRequestedItems(requestedItems)
                );

        // The trade is recorded only after its items have left the container, then saved straight
        // away.
        data.addTrade(trade);

        data.saveImmediately(player.server);

        AeroTradeSystem.LOGGER.info(
                "PLAYER TRADE CREATED: {} -> {}",
                player.getName().getString(),
                trade.getTradeUUID()
        );

        return true;
    }

    /**
     * Returns the escrowed items to the seller and deletes the trade. Only the seller may cancel;
     * a full inventory fails with a message and leaves the trade stored.
     */
    public static boolean cancelTrade(
            ServerPlayer player,
            UUID tradeUUID) {

        if (player == null || tradeUUID == null) {

            return false;
        }

        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.server);

        PlayerTrade trade =
                data.getTrade(tradeUUID);

        if (trade == null) {

            return false;
        }

        if (!trade.getSellerUUID().equals(player.getUUID())) {

            return false;
        }

        if (!validateEscrow(trade.getOfferedItems())) {

            return false;
        }

        // Checked here so the player gets a message; giveItems repeats the same check.
        if (!canFitItems(player.getInventory(), trade.getOfferedItems())) {

            player.displayClientMessage(
                    Component.literal(
                            "Your inventory does not have enough space to cancel this trade."
                    ),
                    false
            );

            return false;
        }

        if (!giveItems(player.getInventory(), trade.getOfferedItems())) {

            return false;
        }

        // The trade is removed only after giveItems succeeds, so a failed return leaves the escrow
        // stored.
        data.removeTrade(tradeUUID);

        data.saveImmediately(player.server);

        AeroTradeSystem.LOGGER.info(
                "PLAYER TRADE CANCELED: {} -> {}",
                player.getName().getString(),
                tradeUUID
        );

        return true;
    }

    /**
     * Lets a player other than the seller pay the requested items and take the escrow. The payment
     * is not handed over in this call but recorded as a TradeInboxEntry.
     */
    public static boolean completeTrade(
            ServerPlayer player,
            UUID tradeUUID) {

        if (player == null || tradeUUID == null) {

            return false;
        }

        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.server);

        PlayerTrade trade =
                data.getTrade(tradeUUID);

        if (trade == null) {

            return false;
        }

        // Sellers cannot fill their own trade.
        if (trade.getSellerUUID().equals(player.getUUID())) {

            return false;
        }

        if (!validateEscrow(trade.getOfferedItems())) {

            return false;
        }

        if (!validateRequestedItems(trade.getRequestedItems())) {

            return false;
        }

        if (!hasRequestedItems(
                player.getInventory(),
                trade.getRequestedItems(),
                player.serverLevel()
        )) {

            return false;
        }

        // Space is checked while the payment is still in the inventory; removing it can only free
        // room, so this test is stricter than the state after removal.
        if (!canFitItems(player.getInventory(), trade.getOfferedItems())) {

            return false;
        }

        // Copies of the exact stacks that will be taken, keeping their components such as damage
        // or enchantments; these become the inbox items.
        List<ItemStack> inboxItems =
                getRequestedItemStacks(
                        player.getInventory(),
                        trade.getRequestedItems(),
                        player.serverLevel()
                );

        if (inboxItems.isEmpty()) {

            return false;
        }

        if (!hasRequestedItems(
                player.getInventory(),
                trade.getRequestedItems(),
                player.serverLevel()
        )) {

            return false;
        }

        // Built before the removal, holding the buyer's id and name, the seller's id and copies of
        // the payment.
        TradeInboxEntry inboxEntry =
                new TradeInboxEntry(
                        UUID.randomUUID(),
                        player.getUUID(),
                        player.getName().getString(),
                        trade.getSellerUUID(),
                        copyItems(inboxItems)
                );

        // removeRequestedItems walks the storage slots in the same ascending order that
        // getRequestedItemStacks used to pick the copied stacks.
        boolean removedRequestedItems =
                removeRequestedItems(
                        player.getInventory(),
                        trade.getRequestedItems(),
                        player.serverLevel()
                );

        if (!removedRequestedItems) {

            return false;
        }

        boolean receivedTradeItems =
                giveItems(
                        player.getInventory(),
                        trade.getOfferedItems()
                );

        // If the escrow cannot be placed, the copied payment is given back, and the trade and
        // saved data stay unchanged.
        if (!receivedTradeItems) {

            giveItems(
                    player.getInventory(),
                    inboxItems
            );

            return false;
        }

        // The inbox entry and trade removal are applied together and saved once, only after both
        // item moves succeeded.
        data.addInboxEntry(inboxEntry);

        data.removeTrade(tradeUUID);

        data.saveImmediately(player.server);

        AeroTradeSystem.LOGGER.info(
                "PLAYER TRADE COMPLETED: {} -> {}",
                player.getName().getString(),
                tradeUUID
        );

        return true;
    }

    /**
     * Accepts 1 to MAX_REQUESTED_ITEMS non-null requests, each naming a non-air item with a count
     * from 1 to that item's default stack size and at most MAX_ENCHANTMENTS_PER_ITEM enchantments
     * with non-blank ids and levels of at least 1.
     */
    private static boolean validateRequestedItems(
            List<RequestedItem> requestedItems) {

        if (requestedItems == null ||
                requestedItems.isEmpty() ||
                requestedItems.size() > MAX_REQUESTED_ITEMS) {

            return false;
        }

        for (RequestedItem requestedItem : requestedItems) {

            if (requestedItem == null) {

                return false;
            }

            if (requestedItem.getItem() == null ||
                    requestedItem.getItem() == Items.AIR) {

                return false;
            }

            int count =
                    requestedItem.getCount();

            if (count < 1 ||
                    count > requestedItem.getItem().getDefaultMaxStackSize()) {

                return false;
            }

            // An empty map passes; only a null map or one over the cap fails.
            Map<String, Integer> enchantments =
                    requestedItem.getEnchantments();

            if (enchantments == null ||
                    enchantments.size() > MAX_ENCHANTMENTS_PER_ITEM) {

                return false;
            }

            for (Map.Entry<String, Integer> entry :
                    enchantments.entrySet()) {

                String enchantmentId =
                        entry.getKey();

                Integer level =
                        entry.getValue();

                if (enchantmentId == null ||
                        enchantmentId.isBlank() ||
                        level == null ||
                        level < 1) {

                    return false;
                }

                // ResourceLocation.parse throws on a malformed id, for example one with uppercase
                // letters, so any exception rejects the request; the id is not looked up in a
                // registry.
                try {

                    ResourceLocation.parse(enchantmentId);

                } catch (Exception exception) {

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds new RequestedItem objects with a fresh HashMap of enchantments, sharing the Item
     * references. Expects a list that already passed validation, so it does no null checks.
     */
    private static List<RequestedItem> copyRequestedItems(
            List<RequestedItem> requestedItems) {

        List<RequestedItem> copies =
                new ArrayList<>();

        for (RequestedItem requestedItem : requestedItems) {

            copies.add(
                    new RequestedItem(
                            requestedItem.getItem(),
                            requestedItem.getCount(),
                            requestedItem.requiresFullDurability(),
                            new HashMap<>(requestedItem.getEnchantments())
                    )
            );
        }

        return copies;
    }

    /**
     * A usable escrow stack is non-null, non-empty, not air and has a count from 1 to its own max
     * stack size; 65 of a 64-max item fails.
     */
    private static boolean isValidEscrowStack(
            ItemStack stack) {

        if (stack == null || stack.isEmpty()) {

            return false;
        }

        if (stack.getItem() == Items.AIR) {

            return false;
        }

        return stack.getCount() >= 1 &&
                stack.getCount() <= stack.getMaxStackSize();
    }

    /**
     * Null or empty lists fail, so a trade or inbox entry with no items is never paid out.
     */
    private static boolean validateEscrow(
            List<ItemStack> items) {

        if (items == null || items.isEmpty()) {

            return false;
        }

        for (ItemStack stack : items) {

            if (!isValidEscrowStack(stack)) {

                return false;
            }
        }

        return true;
    }

    /**
     * For each required stack, sums the counts of storage stacks with the same item and components
     * until the need is met; counts are not deducted between required entries.
     */
    private static boolean hasItems(
            Inventory inventory,
            List<ItemStack> requiredItems) {

        if (requiredItems == null) {

            return false;
        }

        for (ItemStack required : requiredItems) {

            if (!isValidEscrowStack(required)) {

                return false;
            }

            int needed =
                    required.getCount();

            for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) {

                ItemStack stack =
                        inventory.getItem(i);

                if (ItemStack.isSameItemSameComponents(stack, required)) {

                    needed -= stack.getCount();

                    if (needed <= 0) {

                        break;
                    }
                }
            }

            if (needed > 0) {

                return false;
            }
        }

        return true;
    }

    /**
     * Takes the listed stacks out of the container in two passes: the first runs on copies and
     * returns false without touching the container if any count falls short, and the second
     * shrinks the real slots. Copies are shrunk as they match, so two 32-stone entries need 64
     * stone in total rather than the same 32 counted twice.
     */
    private static boolean removeItems(
            Container container,
            List<ItemStack> items) {

        if (container == null || items == null || items.isEmpty()) {

            return false;
        }

        List<ItemStack> simulated =
                getContainerCopies(container);

        for (ItemStack required : items) {

            int needed =
                    required.getCount();

            for (ItemStack stack : simulated) {

                if (!ItemStack.isSameItemSameComponents(stack, required)) {

                    continue;
                }

                int remove =
                        Math.min(needed, stack.getCount());

                stack.shrink(remove);

                needed -= remove;

                if (needed <= 0) {

                    break;
                }
            }

            if (needed > 0) {

                return false;
            }
        }

        // Second pass on the real slots, matching against the same contents the first pass just
        // proved sufficient.
        for (ItemStack required : items) {

            int needed =
                    required.getCount();

            for (int i = 0; i < container.getContainerSize(); i++) {

                ItemStack stack =
                        container.getItem(i);

                if (ItemStack.isSameItemSameComponents(stack, required)) {

                    int remove =
                            Math.min(needed, stack.getCount());

                    stack.shrink(remove);

                    needed -= remove;

                    if (needed <= 0) {

                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Reports whether the inventory can cover every request at once. Matching runs on copies that
     * shrink as they are used, so two requests of 10 and 5 that both match iron ingots need 15
     * iron, not 10 counted twice.
     */
    private static boolean hasRequestedItems(
            Inventory inventory,
            List<RequestedItem> requestedItems,
            ServerLevel level) {

        if (!validateRequestedItems(requestedItems)) {

            return false;
        }

        List<ItemStack> remainingItems =
                getInventoryCopies(inventory);

        for (RequestedItem requestedItem : requestedItems) {

            int needed =
                    requestedItem.getCount();

            for (ItemStack stack : remainingItems) {

                if (!requestedItem.matches(stack, level)) {

                    continue;
                }

                int matched =
                        Math.min(needed, stack.getCount());

                needed -= matched;

                stack.shrink(matched);

                if (needed <= 0) {

                    break;
                }
            }

            if (needed > 0) {

                return false;
            }
        }

        return true;
    }

    /**
     * Rechecks availability and returns false before touching anything if that fails, then shrinks
     * real storage slots in ascending order until each request's count is met.
     */
    private static boolean removeRequestedItems(
            Inventory inventory,
            List<RequestedItem> requestedItems,
            ServerLevel level) {

        if (!hasRequestedItems(inventory, requestedItems, level)) {

            return false;
        }

        for (RequestedItem requestedItem : requestedItems) {

            int needed =
                    requestedItem.getCount();

            for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) {

                ItemStack stack =
                        inventory.getItem(i);

                if (requestedItem.matches(stack, level)) {

                    int remove =
                            Math.min(needed, stack.getCount());

                    stack.shrink(remove);

                    needed -= remove;

                    if (needed <= 0) {

                        break;
                    }
                }
            }

            if (needed > 0) {

                return false;
            }
        }

        return true;
    }

    /**
     * Returns copies of the stacks that would pay the requests, each cut to the count taken; for a
     * request of 10 with matching stacks of 6 and 8 it yields copies of 6 and 4. Any shortfall
     * yields an empty list.
     */
    private static List<ItemStack> getRequestedItemStacks(
            Inventory inventory,
            List<RequestedItem> requestedItems,
            ServerLevel level) {

        List<ItemStack> result =
                new ArrayList<>();

        List<ItemStack> remainingItems =
                getInventoryCopies(inventory);

        for (RequestedItem requestedItem : requestedItems) {

            int needed =
                    requestedItem.getCount();

            for (ItemStack stack : remainingItems) {

                if (!requestedItem.matches(stack, level)) {

                    continue;
                }

                int matched =
                        Math.min(needed, stack.getCount());

                ItemStack reward =
                        stack.copy();

                reward.setCount(matched);

                result.add(reward);

                needed -= matched;

                stack.shrink(matched);

                if (needed <= 0) {

                    break;
                }
            }

            if (needed > 0) {

                return new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Simulates giving the items on copies of the storage slots: each stack first tops up matching
     * non-full stacks, then the rest becomes new stacks of at most max size. Empty slots are not
     * in the copy list, so the check passes while the stack count stays at or below 36. With 35
     * occupied slots and a cobblestone stack at 60, 10 cobblestone go 4 into that stack and 6 into
     * a new one, giving 36 and a pass.
     */
    private static boolean canFitItems(
            Inventory inventory,
            List<ItemStack> items) {

        if (inventory == null || items == null) {

            return false;
        }

        List<ItemStack> simulatedInventory =
                getInventoryCopies(inventory);

        for (ItemStack stack : items) {

            if (!isValidEscrowStack(stack)) {

                return false;
            }

            int remaining =
                    stack.getCount();

            for (ItemStack existing : simulatedInventory) {

                if (existing.isEmpty()) {

                    continue;
                }

                if (!ItemStack.isSameItemSameComponents(existing, stack)) {

                    continue;
                }

                int space =
                        existing.getMaxStackSize() - existing.getCount();

                if (space <= 0) {

                    continue;
                }

                int added =
                        Math.min(remaining, space);

                existing.grow(added);

                remaining -= added;

                if (remaining <= 0) {

                    break;
                }
            }

            // Leftovers occupy new slots; the total must fit the storage slots
            while (remaining > 0) {

                int added =
                        Math.min(remaining, stack.getMaxStackSize());

                simulatedInventory.add(createStack(stack, added));

                remaining -= added;
            }
        }

        return simulatedInventory.size() <= PLAYER_STORAGE_SLOT_COUNT;
    }

    /**
     * Hands an inbox entry's items to its receiver and deletes the entry; any other player, an
     * invalid entry or a lack of space returns false and keeps it.
     */
    public static boolean receiveInboxEntry(
            ServerPlayer player,
            UUID inboxUUID) {

        if (player == null || inboxUUID == null) {

            return false;
        }

        PlayerTradeSavedData data =
                PlayerTradeSavedData.get(player.server);

        TradeInboxEntry entry =
                data.getInboxEntry(inboxUUID);

        if (entry == null) {

            return false;
        }

        if (!entry.getReceiverUUID().equals(player.getUUID())) {

            return false;
        }

        if (!validateEscrow(entry.getItems())) {

            return false;
        }

        if (!canFitItems(player.getInventory(), entry.getItems())) {

            return false;
        }

        if (!giveItems(player.getInventory(), entry.getItems())) {

            return false;
        }

        data.removeInboxEntry(inboxUUID);

        data.saveImmediately(player.server);

        AeroTradeSystem.LOGGER.info(
                "TRADE INBOX RECEIVED: {} -> {}",
                player.getName().getString(),
                inboxUUID
        );

        return true;
    }

    /**
     * Merges each stack into matching non-full storage stacks first, then places the rest in empty
     * slots, the same order canFitItems simulates up front.
     */
    private static boolean giveItems(
            Inventory inventory,
            List<ItemStack> items) {

        if (!canFitItems(inventory, items)) {

            return false;
        }

        for (ItemStack stack : items) {

            // Works on a copy so the caller's list, such as a trade's stored escrow, keeps its
            // counts.
            ItemStack remaining =
                    stack.copy();

            for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) {

                ItemStack existing =
                        inventory.getItem(i);

                if (!ItemStack.isSameItemSameComponents(existing, remaining)) {

                    continue;
                }

                int space =
                        existing.getMaxStackSize() - existing.getCount();

                if (space <= 0) {

                    continue;
                }

                int added =
                        Math.min(remaining.getCount(), space);

                existing.grow(added);

                remaining.shrink(added);

                if (remaining.isEmpty()) {

                    break;
                }
            }

            // Each empty slot receives a copy capped at the max stack size, and the placed amount
            // is taken off the remainder until nothing is left.
            for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) {

                if (remaining.isEmpty()) {

                    break;
                }

                if (!inventory.getItem(i).isEmpty()) {

                    continue;
                }

                int added =
                        Math.min(remaining.getCount(), remaining.getMaxStackSize());

                ItemStack placed =
                        remaining.copy();

                placed.setCount(added);

                inventory.setItem(i, placed);

                remaining.shrink(added);
            }

            if (!remaining.isEmpty()) {

                return false;
            }
        }

        return true;
    }

    /**
     * Copies every non-empty stack and drops null or empty entries; a null list gives an empty
     * list.
     */
    private static List<ItemStack> copyItems(
            List<ItemStack> items) {

        List<ItemStack> copies =
                new ArrayList<>();

        if (items == null) {

            return copies;
        }

        for (ItemStack stack : items) {

            if (stack == null || stack.isEmpty()) {

                continue;
            }

            copies.add(stack.copy());
        }

        return copies;
    }

    /**
     * Returns copies of the container's occupied slots in slot order, leaving the real stacks
     * unchanged.
     */
    private static List<ItemStack> getContainerItems(
            Container container) {

        List<ItemStack> items =
                new ArrayList<>();

        for (int i = 0; i < container.getContainerSize(); i++) {

            ItemStack stack =
                    container.getItem(i);

            if (stack.isEmpty()) {

                continue;
            }

            items.add(stack.copy());
        }

        return items;
    }

    /**
     * Builds the same copies as getContainerItems; removeItems shrinks these copies to simulate
     * removal.
     */
    private static List<ItemStack> getContainerCopies(
            Container container) {

        List<ItemStack> items =
                new ArrayList<>();

        for (int i = 0; i < container.getContainerSize(); i++) {

            ItemStack stack =
                    container.getItem(i);

            if (stack.isEmpty()) {

                continue;
            }

            items.add(stack.copy());
        }

        return items;
    }

    /**
     * Copies of occupied storage slots 0 to 35 in order; empty slots are left out, which
     * canFitItems relies on when it counts list entries as used slots.
     */
    private static List<ItemStack> getInventoryCopies(
            Inventory inventory) {

        List<ItemStack> items =
                new ArrayList<>();

        for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) {

            ItemStack stack =
                    inventory.getItem(i);

            if (stack.isEmpty()) {

                continue;
            }

            items.add(stack.copy());
        }

        return items;
    }

    /**
     * Copies the source, components included, with a new count.
     */
    private static ItemStack createStack(
            ItemStack source,
            int count) {

        ItemStack stack =
                source.copy();

        stack.setCount(count);

        return stack;
    }
}
