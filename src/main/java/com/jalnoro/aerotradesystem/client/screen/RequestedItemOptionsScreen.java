/*
 * Sets the options for one requested-item slot of a PlayerTradeCreateScreen: a quantity capped to
 * the item's max stack size, optional full-durability and enchantment requirements, and a
 * sub-screen for picking enchantments. The constructor takes the slot's existing RequestedItemData
 * from the parent, or makes a new one with quantity 1, and the screen edits that object in place.
 * Done copies widget values into it and passes it to parentScreen.setRequestedItemData before
 * returning; Cancel and Escape return without that call. Opening enchantment selection writes the
 * current widget state into the data first, because init rebuilds the widgets from it when this
 * screen is shown again.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.trade.RequestedItemData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RequestedItemOptionsScreen extends Screen {

    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 240;

    private final PlayerTradeCreateScreen parentScreen;
    private final int requestingSlot;
    private final Item item;

    private EditBox quantityBox;
    private Checkbox fullDurabilityCheckbox;
    private Checkbox enchantmentsCheckbox;
    private Button enchantmentsButton;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Either the parent's object for this slot or a new one; in both cases this screen and the
     * enchantment sub-screen change it directly.
     */
    private RequestedItemData existingData;

    public RequestedItemOptionsScreen(PlayerTradeCreateScreen parentScreen, int requestingSlot, Item item) {
        super(Component.literal("Requested Item Options"));
        this.parentScreen = parentScreen;
        this.requestingSlot = requestingSlot;
        this.item = item;

        this.existingData = parentScreen.getRequestedItemData(requestingSlot);
        if (this.existingData == null) {
            this.existingData = new RequestedItemData(item, 1);
        }
        // Stored quantities outside 1..max stack are pulled in, so 64 becomes 16 for an item that
        // stacks to 16.
        clampExistingQuantity();
    }

    private void clampExistingQuantity() {
        if (existingData == null) return;
        int maxStack = new ItemStack(item).getMaxStackSize();
        int current = existingData.getQuantity();
        int clamped = Math.max(1, Math.min(current, maxStack));
        existingData.setQuantity(clamped);
    }

    @Override
    protected void init() {
        int panelLeft = this.width / 2 - PANEL_WIDTH / 2;
        int panelTop = this.height / 2 - PANEL_HEIGHT / 2;
        ItemStack preview = new ItemStack(item);

        quantityBox = new EditBox(this.font, panelLeft + 190, panelTop + 68, 100, 20, Component.literal("Quantity"));
        quantityBox.setValue(String.valueOf(existingData.getQuantity()));
        // Only digit strings, including an empty one, can be typed; an empty box is left for
        // parseQuantity to turn into 1.
        quantityBox.setFilter(value -> value.matches("\\d*"));
        // Typing past the max stack size rewrites the box to the max; the catch only fires for
        // digit strings too long for an int, which reset to "1".
        quantityBox.setResponder(value -> {
            if (value.isEmpty()) return;
            try {
                int parsed = Integer.parseInt(value);
                int maxStack = preview.getMaxStackSize();
                if (parsed > maxStack) {
                    quantityBox.setValue(String.valueOf(maxStack));
                }
            } catch (NumberFormatException ignored) {
                quantityBox.setValue("1");
            }
        });
        addRenderableWidget(quantityBox);

        // The durability checkbox exists only for damageable items; when it is null, confirm
        // stores false.
        if (preview.isDamageableItem()) {
            fullDurabilityCheckbox = Checkbox.builder(Component.literal("Require Full Durability"), this.font)
                    .pos(panelLeft + 60, panelTop + 105)
                    .selected(existingData.requiresFullDurability())
                    .build();
            addRenderableWidget(fullDurabilityCheckbox);
        }

        // Enchantment widgets appear only for enchantable items or enchanted books;
        // enchantmentsCheckbox stays null otherwise.
        if (canHaveEnchantments(preview)) {
            enchantmentsCheckbox = Checkbox.builder(Component.literal("Require Enchantments"), this.font)
                    .pos(panelLeft + 60, panelTop + 130)
                    .selected(existingData.requiresEnchantments())
                    .build();
            addRenderableWidget(enchantmentsCheckbox);

            enchantmentsButton = Button.builder(Component.literal("Select Enchantments"), btn -> openEnchantmentSelection())
                    .bounds(panelLeft + 60, panelTop + 155, 110, 20)
                    .build();
            addRenderableWidget(enchantmentsButton);
            // Sets the button's starting enabled state and label from the checkbox and data.
            updateEnchantmentButton();
        }

        confirmButton = Button.builder(Component.literal("Done"), btn -> confirm())
                .bounds(panelLeft + 220, panelTop + PANEL_HEIGHT - 45, 80, 20)
                .build();
        addRenderableWidget(confirmButton);

        cancelButton = Button.builder(Component.literal("Cancel"), btn -> cancel())
                .bounds(panelLeft + 60, panelTop + PANEL_HEIGHT - 45, 80, 20)
                .build();
        addRenderableWidget(cancelButton);
    }

    private boolean canHaveEnchantments(ItemStack stack) {
        if (stack.is(Items.ENCHANTED_BOOK)) {
            return true;
        }
        return stack.isEnchantable();
    }

    private void updateEnchantmentButton() {
        if (enchantmentsButton == null || enchantmentsCheckbox == null) return;
        // The button is enabled only while the checkbox is ticked, and its label shows the count,
        // for example "Enchantments (3)".
        enchantmentsButton.active = enchantmentsCheckbox.selected();
        int size = 0;
        if (existingData != null) {
            size = existingData.getRequiredEnchantments().size();
        }
        if (size > 0) {
            enchantmentsButton.setMessage(Component.literal("Enchantments (" + size + ")"));
        } else {
            enchantmentsButton.setMessage(Component.literal("Select Enchantments"));
        }
    }

    private void openEnchantmentSelection() {
        if (enchantmentsCheckbox == null || !enchantmentsCheckbox.selected()) return;

        if (fullDurabilityCheckbox != null) {
            existingData.setRequireFullDurability(fullDurabilityCheckbox.selected());
        }
        existingData.setRequireEnchantments(enchantmentsCheckbox.selected());
        // Current widget values are saved before leaving, since the box and checkboxes are rebuilt
        // from existingData when this screen reopens.
        existingData.setQuantity(parseQuantity());

        // Passing this as the parent makes the selection screen's Done return here.
        this.minecraft.setScreen(new RequestedEnchantmentSelectionScreen(this, existingData));
    }

    private int parseQuantity() {
        // Clamps to 1..max stack: "0" gives 1, an empty box fails parsing and gives 1, and "80"
        // with max 64 gives 64.
        int maxStack = new ItemStack(item).getMaxStackSize();
        try {
            int parsed = Integer.parseInt(quantityBox.getValue());
            return Math.max(1, Math.min(parsed, maxStack));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    private void confirm() {
        int quantity = parseQuantity();
        // Shows the normalized value in the box, as stored in the data.
        quantityBox.setValue(String.valueOf(quantity));
        existingData.setItem(item);
        existingData.setQuantity(quantity);

        if (fullDurabilityCheckbox != null) {
            existingData.setRequireFullDurability(fullDurabilityCheckbox.selected());
        } else {
            // Items without the checkbox never require full durability.
            existingData.setRequireFullDurability(false);
        }

        if (enchantmentsCheckbox != null) {
            existingData.setRequireEnchantments(enchantmentsCheckbox.selected());
        } else {
            existingData.setRequireEnchantments(false);
        }

        // Only this path hands the data back to the parent for the slot.
        parentScreen.setRequestedItemData(requestingSlot, existingData);
        this.minecraft.setScreen(parentScreen);
    }

    private void cancel() {
        this.minecraft.setScreen(parentScreen);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        int panelLeft = this.width / 2 - PANEL_WIDTH / 2;
        int panelTop = this.height / 2 - PANEL_HEIGHT / 2;
        ItemStack preview = new ItemStack(item);

        graphics.fill(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xFF202020);
        // Four 1-pixel fills draw the panel border.
        graphics.fill(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + 1, 0xFF707070);
        graphics.fill(panelLeft, panelTop + PANEL_HEIGHT - 1, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xFF707070);
        graphics.fill(panelLeft, panelTop, panelLeft + 1, panelTop + PANEL_HEIGHT, 0xFF707070);
        graphics.fill(panelLeft + PANEL_WIDTH - 1, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xFF707070);

        graphics.drawCenteredString(this.font, Component.literal("Requested Item"), this.width / 2, panelTop + 10, 0xFFFFFF);
        graphics.renderItem(preview, this.width / 2 - 8, panelTop + 30);
        graphics.drawCenteredString(this.font, preview.getHoverName(), this.width / 2, panelTop + 50, 0xFFFFFF);

        graphics.drawString(this.font, Component.literal("Quantity:"), panelLeft + 60, panelTop + 71, 0xFFFFFF);
        graphics.drawString(this.font, Component.literal("Max: " + preview.getMaxStackSize()), panelLeft + 60, panelTop + 91, 0xAAAAAA);

        // Widgets are drawn after the panel so they appear on top of it.
        for (GuiEventListener listener : this.children()) {
            if (listener instanceof Renderable renderable) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBlurredBackground(partialTick);
        graphics.fill(0, 0, this.width, this.height, 0x88000000);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The button state is refreshed after the click reaches the checkbox, so ticking or
        // unticking it enables or disables the button at once.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (enchantmentsCheckbox != null) {
            updateEnchantmentButton();
        }
        return handled;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key code; Escape behaves like Cancel.
        if (keyCode == 256) {
            cancel();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }
}
