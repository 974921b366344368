// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and slot clicks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        // Minecraft's clicked handles SWAP, THROW, CLONE, PICKUP_ALL and drag clicks separately,
        // and a click at slot -999 drops the carried stack. This stub handles every click type
        // other than QUICK_MOVE as a plain pickup click and ignores -999.
        if (clickType == ClickType.QUICK_MOVE) {
            // quickMoveStack is called once here, while Minecraft keeps calling it as long as it
            // returns the same item that is still in the slot.
            quickMoveStack(player, slotIndex);
            return;
        }

        Slot slot = slots.get(slotIndex);
        ItemStack slotStack = slot.getItem();
        if (carried.isEmpty()) {
            if (!slotStack.isEmpty()) {
                int amount = button == 0 ? slotStack.getCount() : (slotStack.getCount() + 1) / 2;
                carried = slot.remove(amount);
                slot.onTake(player, carried);
            }
        } else if (slotStack.isEmpty()) {
            if (slot.mayPlace(carried)) {
                slot.set(carried.split(button == 0 ? carried.getCount() : 1));
            }
        } else if (ItemStack.isSameItemSameComponents(slotStack, carried)) {
            int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(slotStack) - slotStack.getCount());
            slotStack.grow(amount);
            carried.shrink(amount);
            slot.setChanged();
        } else if (slot.mayPlace(carried)) {
            slot.set(carried);
            carried = slotStack;
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        // First top up stacks of the same item, then fill empty slots
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack target = slot.getItem();
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target) && target.getCount() < limit) {
                    int amount = Math.min(stack.getCount(), limit - target.getCount());
                    target.grow(amount);
                    stack.shrink(amount);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public void removed(Player player) {
        if (player instanceof ServerPlayer && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            player.getInventory().placeItemBackInInventory(container.removeItem(slot, container.getItem(slot).getCount()));
        }
    }
}
