/*
 * Shows the panel where a player builds a trade offer and sends it to the server. Menu slots 0-2
 * hold real offered items, slots 3-5 only show requested items, and slots 6 and up are the player
 * inventory. Requested items live in this screen's own array. A separate selection screen fills
 * that array through the slot index. On Create Trade, the screen checks the offered slots and the
 * requested array, then sends only the requested list in a payload.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.menu.PlayerTradeCreateMenu;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreatePayload;
import com.jalnoro.aerotradesystem.trade.RequestedItem;
import com.jalnoro.aerotradesystem.trade.RequestedItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for creating player-to-player trades.
 */
public class PlayerTradeCreateScreen extends AbstractContainerScreen<PlayerTradeCreateMenu> {

    /**
     * The panel size also becomes imageWidth and imageHeight. Because of that, the container's
     * leftPos and topPos match the panel corner that renderBg and updateButtons compute.
     */
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 180;

    /**
     * One entry per requesting slot, indexed by menu slot minus 3. An entry stays null until a
     * requested item has been set for that slot.
     */
    private final RequestedItemData[] requestedItems = new RequestedItemData[3];
    private Button createTradeButton;
    private Button cancelButton;

    public PlayerTradeCreateScreen(PlayerTradeCreateMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = PANEL_WIDTH;
        this.imageHeight = PANEL_HEIGHT;
    }

    @Override
    protected void init() {
        super.init();

        // Create Trade button
        createTradeButton = Button.builder(
                Component.literal("Create Trade"),
                button -> createTrade()
        ).bounds(0, 0, 100, 20).build();
        this.addRenderableWidget(createTradeButton);

        // Cancel button
        cancelButton = Button.builder(
                Component.literal("Cancel"),
                button -> this.onClose()
        ).bounds(0, 0, 70, 20).build();
        this.addRenderableWidget(cancelButton);

        updateButtons();
    }

    /**
     * Places both buttons on the bottom row of the centred panel, 27 px above its lower edge.
     * Worked example for a 854x480 screen: panelX is 217 and panelY is 150, so buttonY is 303.
     * Create Trade sits at x 522 and Cancel at x 447. Cancel is 70 px wide and ends at 517, which
     * leaves a 5 px gap.
     */
    private void updateButtons() {
        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;
        int buttonY = panelY + PANEL_HEIGHT - 27;

        createTradeButton.setX(panelX + PANEL_WIDTH - 115);
        createTradeButton.setY(buttonY);

        cancelButton.setX(panelX + PANEL_WIDTH - 190);
        cancelButton.setY(buttonY);
    }

    /**
     * Sends a payload only when at least one offering slot holds an item and at least one
     * requested entry is usable. On either failure it shows a chat message and closes the
     * container instead. On success the screen stays open.
     */
    private void createTrade() {
        // Check if at least one offering item is in the offering slots
        boolean hasOffering = false;
        for (int i = 0; i < 3; i++) {
            ItemStack stack = this.menu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                hasOffering = true;
                break;
            }
        }

        if (!hasOffering) {
            minecraft.player.displayClientMessage(
                Component.literal("Trade creation failed: You must offer at least one item."), false);
            minecraft.player.closeContainer();
            return;
        }

        // Convert RequestedItemData to RequestedItem for network transmission
        List<RequestedItem> requestedItemsList = new ArrayList<>();
        // Null entries, entries with no item and quantities below 1 are dropped. For example,
        // [null, item x0, item x2] yields a list with one entry.
        for (RequestedItemData data : requestedItems) {
            if (data != null && data.getItem() != null && data.getQuantity() >= 1) {
                RequestedItem requestedItem = new RequestedItem(
                    data.getItem(),
                    data.getQuantity(),
                    data.requiresFullDurability(),
                    convertEnchantments(data)
                );
                requestedItemsList.add(requestedItem);
            }
        }

        if (requestedItemsList.isEmpty()) {
            minecraft.player.displayClientMessage(
                Component.literal("Trade creation failed: You must request at least one item."), false);
            minecraft.player.closeContainer();
            return;
        }

        // Send trade creation payload to server
        PacketDistributor.sendToServer(new PlayerTradeCreatePayload(requestedItemsList));
    }

    /**
     * Returns an empty map when the entry does not require enchantments, whatever the stored
     * enchantment map holds. Otherwise each id is copied under its string form with its level
     * unchanged.
     */
    private Map<String, Integer> convertEnchantments(RequestedItemData data) {
        Map<String, Integer> enchantments = new HashMap<>();
        if (!data.requiresEnchantments()) return enchantments;

        data.getRequiredEnchantments().forEach((enchantmentId, level) -> {
            enchantments.put(enchantmentId.toString(), level);
        });
        return enchantments;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Blurs and darkens the whole screen before drawing the opaque panel, so only the panel
        // stands out.
        this.renderBlurredBackground(partialTick);
        guiGraphics.fill(0, 0, this.width, this.height, 0x88000000);

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;
        // Overwritten each frame with the panel corner. The slot drawing below, the hover and
        // tooltip checks and mouseClicked all add slot offsets to these two values.
        this.leftPos = panelX;
        this.topPos = panelY;

        // Panel background
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF202020);
        // These four 1 px fills draw the panel's top, bottom, left and right borders.
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF707070);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);

        // Title labels
        guiGraphics.drawCenteredString(this.font, Component.literal("Offering"), leftPos + 110, topPos + 10, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, Component.literal("Requesting"), leftPos + 315, topPos + 10, 0xFFFFFF);

        // Separator line (vertical divider)
        guiGraphics.fill(leftPos + 210, topPos + 6, leftPos + 211, topPos + 75, 0xFF505050);

        // Render slot backgrounds for offering slots (slots 0-2)
        for (int i = 0; i < 3; i++) {
            Slot slot = this.menu.slots.get(i);
            // Slot coordinates mark the 16 px item area. The 18 px background therefore starts one
            // pixel up and to the left.
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            drawSlotBackground(guiGraphics, slotX, slotY);
        }

        // Render slot backgrounds for requesting slots (slots 3-5)
        for (int i = 3; i < 6; i++) {
            Slot slot = this.menu.slots.get(i);
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            drawSlotBackground(guiGraphics, slotX, slotY);
        }

        // Render player inventory slots (slots 6+)
        for (int i = 6; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            drawInventorySlotBackground(guiGraphics, slotX, slotY);
        }

        // Render requested items in requesting slots
        for (int i = 3; i < 6; i++) {
            RequestedItemData data = getRequestedItemData(i);
            if (data != null) {
                Slot slot = this.menu.slots.get(i);
                int x = leftPos + slot.x;
                int y = topPos + slot.y;

                ItemStack displayStack = new ItemStack(data.getItem(), data.getQuantity());
                guiGraphics.renderItem(displayStack, x, y);
                guiGraphics.renderItemDecorations(this.font, displayStack, x, y);
            }
        }

        // Hover highlight for requesting slots
        renderRequestingSlotHover(guiGraphics, mouseX, mouseY);
    }

    /**
     * The lighter top and left edges and the darker bottom and right edges make the slot look
     * inset.
     */
    private void drawSlotBackground(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF181818);
        guiGraphics.fill(x, y, x + 18, y + 1, 0xFF505050);
        guiGraphics.fill(x, y, x + 1, y + 18, 0xFF505050);
        guiGraphics.fill(x, y + 17, x + 18, y + 18, 0xFF303030);
        guiGraphics.fill(x + 17, y, x + 18, y + 18, 0xFF303030);
    }

    /**
     * Same shape as drawSlotBackground, with dimmer edge colours to set the inventory apart from
     * the trade slots.
     */
    private void drawInventorySlotBackground(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.fill(x, y, x + 18, y + 18, 0xFF181818);
        guiGraphics.fill(x, y, x + 18, y + 1, 0xFF404040);
        guiGraphics.fill(x, y, x + 1, y + 18, 0xFF404040);
        guiGraphics.fill(x, y + 17, x + 18, y + 18, 0xFF202020);
        guiGraphics.fill(x + 17, y, x + 18, y + 18, 0xFF202020);
    }

    private void renderRequestingSlotHover(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int i = 3; i < 6; i++) {
            Slot slot = this.menu.slots.get(i);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;

            // The hit area is the 16x16 item square. A translucent white fill over it marks the
            // hovered requesting slot.
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                guiGraphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Render labels for inventory
        guiGraphics.drawString(this.font, Component.literal("Inventory"), 8, 70, 0xFFFFFF);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The standard tooltip only covers real slot contents. The requested-item tooltip is drawn
        // after it so it appears on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
        renderRequestingTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Starts from the normal item tooltip of a temporary stack, then adds yellow lines for the
     * durability and enchantment requirements. Enchantment ids are looked up in the level's
     * registry. Ids not found there are skipped without a line. The loop stops after the first
     * hovered slot, so at most one tooltip is drawn.
     */
    private void renderRequestingTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        for (int i = 3; i < 6; i++) {
            RequestedItemData data = getRequestedItemData(i);
            if (data != null) {
                Slot slot = this.menu.slots.get(i);
                int x = leftPos + slot.x;
                int y = topPos + slot.y;

                if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    ItemStack displayStack = new ItemStack(data.getItem(), data.getQuantity());
                    List<Component> tooltip = displayStack.getTooltipLines(
                        Item.TooltipContext.of(minecraft.level),
                        minecraft.player,
                        TooltipFlag.Default.NORMAL
                    );

                    if (data.requiresFullDurability()) {
                        tooltip.add(Component.literal("Requires Full Durability").withStyle(ChatFormatting.YELLOW));
                    }

                    if (data.requiresEnchantments() && !data.getRequiredEnchantments().isEmpty()) {
                        tooltip.add(Component.literal("Required Enchantments:").withStyle(ChatFormatting.YELLOW));
                        Registry<Enchantment> enchantmentRegistry =
                            minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);

                        data.getRequiredEnchantments().forEach((enchantmentId, level) -> {
                            Optional<Holder.Reference<Enchantment>> enchantmentHolder =
                                enchantmentRegistry.getHolder(enchantmentId);
                            if (enchantmentHolder.isPresent()) {
                                Enchantment enchantment = enchantmentHolder.get().value();
                                String name = enchantment.description().getString();
                                String levelStr = toRomanNumeral(level);
                                tooltip.add(Component.literal("  " + name + " " + levelStr).withStyle(ChatFormatting.GRAY));
                            }
                        });
                    }

                    guiGraphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
                    break;
                }
            }
        }
    }

    /**
     * Maps 1-10 to Roman numerals, larger numbers to plain digits, and zero or negatives to an
     * empty string. For example, 4 gives "IV" and 12 gives "12".
     */
    private String toRomanNumeral(int number) {
        if (number <= 0) return "";
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return number <= numerals.length ? numerals[number - 1] : String.valueOf(number);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check for click on requesting slots
        for (int i = 3; i < 6; i++) {
            Slot slot = this.menu.slots.get(i);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;

            // The click area is 18 px square from the slot origin. Only the left button is handled
            // here. Other buttons and clicks outside the requesting slots go to the normal
            // container handling.
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                if (button == 0) {
                    // Left click - open item selection screen
                    openRequestingItemSelection(i);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void openRequestingItemSelection(int slot) {
        // Passes this screen and the menu slot index (3-5) to the selection screen.
        minecraft.setScreen(new RequestedItemSelectionScreen(this, slot));
    }

    /**
     * Takes a menu slot index, not an array index. Indices outside 3-5 are ignored without error.
     */
    public void setRequestedItemData(int slotIndex, RequestedItemData data) {
        int arrayIndex = slotIndex - 3;
        if (arrayIndex >= 0 && arrayIndex < requestedItems.length) {
            requestedItems[arrayIndex] = data;
            System.out.println("Requested item configured: " + new ItemStack(data.getItem()).getHoverName().getString() + " x" + data.getQuantity());
        }
    }

    /**
     * Returns null for an index outside 3-5 and for a slot with nothing configured yet.
     */
    public RequestedItemData getRequestedItemData(int slotIndex) {
        int arrayIndex = slotIndex - 3;
        if (arrayIndex >= 0 && arrayIndex < requestedItems.length) {
            return requestedItems[arrayIndex];
        }
        return null;
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        // After the base resize rebuilds the screen for the new size, the buttons are moved back
        // onto the recentred panel.
        this.updateButtons();
    }

    @Override
    public void onClose() {
        super.onClose();
        if (minecraft != null) {
            // Closing, including through Cancel, opens the trade board screen with a null argument
            // in place of this one.
            minecraft.setScreen(new PlayerTradeBoardScreen(null));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
