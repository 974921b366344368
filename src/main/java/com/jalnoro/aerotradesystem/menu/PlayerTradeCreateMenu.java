/*
 * A menu where a player places up to three stacks to offer and three to request, shown alongside
 * their own inventory. Slot indices run offering 0–2, requesting 3–5, main inventory 6–32 and
 * hotbar 33–41, and quickMoveStack uses these ranges to shift-click between the offering slots and
 * the inventory. On close, removed returns the requesting items to the player, and returns the
 * offering items too unless markTradeCreated was called first. Code that keeps the offered items
 * must therefore call markTradeCreated before the menu closes.
 */
package com.jalnoro.aerotradesystem.menu;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for the player trade creation screen.
 * Provides 3 offering slots and 3 requesting slots.
 */
public class PlayerTradeCreateMenu extends AbstractContainerMenu {

    /**
     * These counts also size the SimpleContainers created by the public constructor.
     */
    private static final int OFFERING_SLOT_COUNT = 3;
    private static final int REQUESTING_SLOT_COUNT = 3;

    // Slot indices
    private static final int OFFERING_START = 0;
    /**
     * The indices follow the order in which the constructor adds slots: 3 offering + 3 requesting
     * = 6, plus 27 inventory = 33, plus 9 hotbar = 42. The END values are exclusive.
     */
    private static final int REQUESTING_START = 3;
    private static final int PLAYER_INVENTORY_START = 6;
    private static final int PLAYER_INVENTORY_END = 33;
    private static final int HOTBAR_START = 33;
    private static final int HOTBAR_END = 42;

    private final Container offeringContainer;
    private final Container requestingContainer;
    private boolean tradeCreated = false;

    /**
     * This (containerId, Inventory) constructor is the factory given to the registered MenuType,
     * and each menu gets its own fresh, empty containers.
     */
    public PlayerTradeCreateMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(OFFERING_SLOT_COUNT), new SimpleContainer(REQUESTING_SLOT_COUNT));
    }

    private PlayerTradeCreateMenu(int containerId, Inventory playerInventory,
                                  Container offeringContainer, Container requestingContainer) {
        super(PlayerTradeMenuTypes.PLAYER_TRADE_CREATE_MENU.get(), containerId);

        this.offeringContainer = offeringContainer;
        this.requestingContainer = requestingContainer;

        // Add offering slots (left side - slots 0-2)
        int offeringX = 83;
        int offeringY = 42;
        // Offering slots sit 18 pixels apart, at x = 83, 101 and 119.
        for (int slot = 0; slot < OFFERING_SLOT_COUNT; slot++) {
            this.addSlot(new Slot(offeringContainer, slot, offeringX + (slot * 18), offeringY));
        }

        // Add requesting slots (right side - slots 3-5)
        int requestingX = 288;
        int requestingY = 42;
        // Requesting slots sit at x = 288, 306 and 324.
        for (int slot = 0; slot < REQUESTING_SLOT_COUNT; slot++) {
            this.addSlot(new Slot(requestingContainer, slot, requestingX + (slot * 18), requestingY));
        }

        // Add player inventory slots (3 rows of 9) - slots 6-32
        int inventoryX = 8;
        int inventoryY = 92;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Adding 9 skips the hotbar's inventory indices 0–8. For example, row 2, col 8
                // gives 8 + 18 + 9 = 35, the last main-inventory slot, drawn at x = 152 and y =
                // 128.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, inventoryX + col * 18, inventoryY + row * 18));
            }
        }

        // Add player hotbar slots (1 row of 9) - slots 33-41
        int hotbarY = 146;
        for (int col = 0; col < 9; col++) {
            // Hotbar slots use inventory indices 0–8 and sit in a row below the main inventory.
            this.addSlot(new Slot(playerInventory, col, inventoryX + col * 18, hotbarY));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack resultStack = ItemStack.EMPTY;

        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return resultStack;
        }

        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) {
            return resultStack;
        }

        ItemStack sourceStack = slot.getItem();
        // The copy taken before the move is returned as the stack that was moved, while EMPTY
        // tells the caller that nothing moved.
        resultStack = sourceStack.copy();

        // If clicking in the offering slots, move to player inventory
        if (slotIndex >= 0 && slotIndex < OFFERING_SLOT_COUNT) {
            // With reverse set to true, slots fill from the hotbar end backwards.
            if (!this.moveItemStackTo(sourceStack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        }
        // If clicking in player inventory, move to offering slot
        else if (slotIndex >= PLAYER_INVENTORY_START && slotIndex < HOTBAR_END) {
            // Inventory items only ever go to the offering slots. Shift-clicking a requesting slot
            // (3–5) reaches the else branch and moves nothing.
            if (!this.moveItemStackTo(sourceStack, OFFERING_START, OFFERING_SLOT_COUNT, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks sourceStack in place, so an empty stack means everything moved
        // and the slot is cleared.
        if (sourceStack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        slot.onTake(player, sourceStack);
        return resultStack;
    }

    @Override
    public boolean stillValid(Player player) {
        return true; // Always valid
    }

    @Override
    public void removed(Player player) {
        super.removed(player);

        // clearContainer runs only on the server and hands the items back to the player.
        if (!player.level().isClientSide()) {
            this.clearContainer(player, this.requestingContainer);
        }

        // The requesting items are returned before this check, so they go back whether or not a
        // trade was created.
        if (this.tradeCreated) {
            return;
        }

        if (!player.level().isClientSide()) {
            this.clearContainer(player, this.offeringContainer);
        }
    }

    /**
     * Marks that a trade has been created.
     */
    public void markTradeCreated() {
        this.tradeCreated = true;
    }

    public Container getOfferingContainer() {
        return offeringContainer;
    }

    public Container getRequestingContainer() {
        return requestingContainer;
    }

    public boolean isTradeCreated() {
        return tradeCreated;
    }
}
