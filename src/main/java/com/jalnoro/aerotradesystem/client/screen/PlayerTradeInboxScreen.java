/*
 * Shows the player's trade inbox, where each entry is a sender name plus payment items. The player
 * can claim an entry with a Receive click. On open, the screen asks the server for the inbox.
 * Every frame it then copies the current entries from the client-side inbox store and clamps the
 * scroll offset. Up to three rows are drawn from that offset. Drawing, tooltips and click handling
 * each compute the same row and item layout and must be kept in step. A click on a row's Receive
 * area sends that entry's id to the server.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.client.ClientTradeInboxManager;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxReceivePayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxRequestPayload;
import com.jalnoro.aerotradesystem.trade.TradeInboxEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerTradeInboxScreen extends Screen {
    private final Screen parentScreen;
    private Button closeButton;

    /**
     * A snapshot of the client inbox store, refreshed at the start of each render. Clicks and
     * scrolling read whatever the last frame copied.
     */
    private final List<TradeInboxEntry> entries = new ArrayList<>();
    /**
     * Index of the first visible entry. It is kept between 0 and entries.size() minus 3.
     */
    private int scrollOffset = 0;

    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 240;

    /**
     * Each row's background is 4 px shorter than this spacing, leaving a gap between rows.
     */
    private static final int ENTRY_ROW_HEIGHT = 58;
    private static final int VISIBLE_ENTRY_COUNT = 3;

    public PlayerTradeInboxScreen(Screen parentScreen) {
        super(Component.literal("Trade Inbox"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        super.init();

        // Request latest inbox from server
        requestInbox();

        closeButton = Button.builder(
                Component.literal("Close"),
                button -> onClose()
        ).bounds(0, 0, 70, 20).build();
        addRenderableWidget(closeButton);

        updateButtons();
    }

    private void requestInbox() {
        PacketDistributor.sendToServer(new TradeInboxRequestPayload());
    }

    /**
     * Re-clamps the offset when the list shrinks. For example, with an offset of 2, a drop from
     * five entries to three gives maxScroll 0 and resets the offset to 0.
     */
    private void updateEntryList() {
        entries.clear();
        entries.addAll(ClientTradeInboxManager.getEntries());
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ENTRY_COUNT);
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBlurredBackground(partialTick);
        guiGraphics.fill(0, 0, this.width, this.height, 0x88000000);

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF202020);
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 2, 0xFF707070);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 2, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX, panelY, panelX + 2, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX + PANEL_WIDTH - 2, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);

        guiGraphics.drawCenteredString(font, Component.literal("Trade Inbox"), width / 2, panelY + 8, 0xFFFFFF);

        updateEntryList();
        renderEntries(guiGraphics, panelX, panelY, mouseX, mouseY);

        // Widgets are drawn here by hand, after the entry rows, so the Close button sits above
        // them.
        for (var widget : renderables) {
            widget.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Only render tooltip on top
        renderItemTooltip(guiGraphics, mouseX, mouseY);
    }

    private void renderEntries(GuiGraphics guiGraphics, int panelX, int panelY, int mouseX, int mouseY) {
        int startIndex = scrollOffset;
        int endIndex = Math.min(entries.size(), startIndex + VISIBLE_ENTRY_COUNT);

        for (int i = startIndex; i < endIndex; i++) {
            TradeInboxEntry entry = entries.get(i);
            int rowIndex = i - startIndex;
            // Rows start 38 px below the panel top, every 58 px. With three rows the last one ends
            // at 212, just above the Close button at 213.
            int entryY = panelY + 38 + rowIndex * ENTRY_ROW_HEIGHT;

            renderEntry(guiGraphics, entry, panelX + 8, entryY, mouseX, mouseY);
        }

        if (entries.isEmpty()) {
            guiGraphics.drawCenteredString(font, Component.literal("Your Trade Inbox is empty."), width / 2, panelY + 100, 0xAAAAAA);
        }
    }

    private void renderEntry(GuiGraphics guiGraphics, TradeInboxEntry entry, int x, int y, int mouseX, int mouseY) {
        guiGraphics.fill(x, y, x + PANEL_WIDTH - 16, y + ENTRY_ROW_HEIGHT - 4, 0xFF181818);

        // Sender name
        guiGraphics.drawString(font, Component.literal("From: " + entry.getSenderName()), x + 5, y + 4, 0xFFFFFF);

        // Payment stored in the inbox
        guiGraphics.drawString(font, Component.literal("Payment:"), x + 5, y + 20, 0xAAAAAA);

        // Items are placed at 20 px steps from x+55 and stop once x+290 is reached. That gives
        // offsets 55 through 275, so at most 12 stacks are shown per entry.
        int itemX = x + 55;
        for (ItemStack stack : entry.getItems()) {
            if (itemX >= x + 290) break;

            guiGraphics.renderItem(stack, itemX, y + 17);
            guiGraphics.renderItemDecorations(font, stack, itemX, y + 17);
            itemX += 20;
        }

        // Button for claim
        Button receiveButton = Button.builder(
                Component.literal("Receive"),
                button -> receiveEntry(entry)
        ).bounds(x + 320, y + 17, 65, 20).build();

        receiveButton.render(guiGraphics, mouseX, mouseY, 0);
    }

    private void receiveEntry(TradeInboxEntry entry) {
        PacketDistributor.sendToServer(new TradeInboxReceivePayload(entry.getEntryUUID()));
    }

    /**
     * Repeats renderEntry's row and item positions to find the hovered stack. It draws that one
     * tooltip and stops.
     */
    private void renderItemTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        int startIndex = scrollOffset;
        int endIndex = Math.min(entries.size(), startIndex + VISIBLE_ENTRY_COUNT);

        for (int i = startIndex; i < endIndex; i++) {
            TradeInboxEntry entry = entries.get(i);
            int rowIndex = i - startIndex;
            int entryY = panelY + 38 + rowIndex * ENTRY_ROW_HEIGHT;

            int x = panelX + 8;
            int itemX = x + 55;

            for (ItemStack stack : entry.getItems()) {
                if (itemX >= x + 290) break;
                if (mouseX >= itemX && mouseX < itemX + 16 && mouseY >= entryY + 17 && mouseY < entryY + 33) {
                    guiGraphics.renderTooltip(font, stack, mouseX, mouseY);
                    return;
                }
                itemX += 20;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int panelX = this.width / 2 - PANEL_WIDTH / 2;
            int panelY = this.height / 2 - PANEL_HEIGHT / 2;

            int startIndex = scrollOffset;
            int endIndex = Math.min(entries.size(), startIndex + VISIBLE_ENTRY_COUNT);

            for (int i = startIndex; i < endIndex; i++) {
                TradeInboxEntry entry = entries.get(i);
                int rowIndex = i - startIndex;
                int entryY = panelY + 38 + rowIndex * ENTRY_ROW_HEIGHT;

                // Matches renderEntry's button position: x+320, where x is panelX+8.
                int buttonX = panelX + 8 + 320;
                int buttonY = entryY + 17;

                if (mouseX >= buttonX && mouseX < buttonX + 65 && mouseY >= buttonY && mouseY < buttonY + 20) {
                    receiveEntry(entry);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With three or fewer entries there is nothing to scroll. The event is still reported as
        // handled.
        if (entries.size() <= VISIBLE_ENTRY_COUNT) return true;

        // A negative scrollY (wheel down) moves later entries into view. A positive one moves
        // back.
        if (scrollY < 0) {
            scrollOffset++;
        } else if (scrollY > 0) {
            scrollOffset--;
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, entries.size() - VISIBLE_ENTRY_COUNT));

        return true;
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        updateButtons();
    }

    private void updateButtons() {
        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        // The Close button sits 75 px from the panel's right edge and 27 px above its bottom.
        closeButton.setX(panelX + PANEL_WIDTH - 75);
        closeButton.setY(panelY + PANEL_HEIGHT - 27);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one, or closes all screens when there was none.
        if (minecraft == null) return;
        if (parentScreen != null) {
            minecraft.setScreen(parentScreen);
        } else {
            minecraft.setScreen(null);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the inbox is open.
        return false;
    }
}
