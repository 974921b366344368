/*
 * Shows a centred panel that lists player-to-player trades three rows at a time, with a draggable
 * scrollbar, an Accept or Cancel action on each row, and buttons to refresh, close, create a trade
 * or open the inbox. init and the Refresh button send a list request to the server. Each render
 * copies the current list from ClientPlayerTradeManager into the local trades field and clamps
 * scrollOffset, so replies appear without further calls. Rows, item icons, tooltips and click hit
 * tests each recompute positions from the same panel origin and hard-coded offsets, so a layout
 * change must be mirrored in all of them. Accepting, cancelling and creating only send payloads;
 * the board shows the outcome only once the client manager's list changes.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.Config;
import com.jalnoro.aerotradesystem.client.ClientPlayerTradeManager;
import com.jalnoro.aerotradesystem.client.ClientTradeInboxManager;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCancelPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeCreateOpenPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeListRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.PlayerTradeRequestPayload;
import com.jalnoro.aerotradesystem.trade.PlayerTrade;
import com.jalnoro.aerotradesystem.trade.RequestedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for viewing and managing player trades
 * Shows all player-to-player trades for trading
 * 3 trades per page with dynamic scrolling
 */
public class PlayerTradeBoardScreen extends Screen {

    /**
     * Screen restored by onClose; when null, closing leaves no screen open.
     */
    private final Screen parentScreen;
    /**
     * The four buttons are created in init at a placeholder position and then moved by
     * updateButtons; inboxButton's position also anchors the notification badge drawn in render.
     */
    private Button refreshButton;
    private Button closeButton;
    private Button createTradeButton;
    private Button inboxButton;

    /**
     * Per-frame copy of ClientPlayerTradeManager.getTrades(), refilled by updateTradeList on every
     * render; its order sets the row order, and click, tooltip and create-limit checks all read
     * this copy rather than the manager.
     */
    private final List<PlayerTrade> trades = new ArrayList<>();

    /**
     * Kept within 0..getMaxScroll() by clampScrollOffset after every change.
     */
    private int scrollOffset = 0; // Number of entries scrolled past

    // Scrollbar interaction state
    private boolean draggingScrollbar = false;
    /**
     * Distance from the thumb's top edge to the cursor when the drag began, so the grip point
     * stays under the cursor instead of the thumb's top jumping to it.
     */
    private double scrollbarDragOffset = 0;

    // GUI dimensions
    private static final int PANEL_WIDTH = 420;
    /**
     * With these offsets the track spans 240 - 38 - 42 = 160 pixels, from panelY + 38 to panelY +
     * 198; its top matches the top of the first trade row.
     */
    private static final int PANEL_HEIGHT = 240;
    /**
     * Rows start at panelY + 38, 96 and 154; each background is drawn 4 pixels shorter (54),
     * leaving a gap, and the third ends at panelY + 208, above the button row at panelY + 213.
     */
    private static final int TRADE_ROW_HEIGHT = 58; // Height per trade (16px item + padding)
    /**
     * Serves both as the page size in getMaxScroll and as the numerator of the thumb-height ratio.
     */
    private static final int VISIBLE_TRADE_COUNT = 3; // Always 3 trades visible
    private static final int SCROLLBAR_WIDTH = 8;
    private static final int SCROLLBAR_TOP_OFFSET = 38;
    private static final int SCROLLBAR_BOTTOM_OFFSET = 42;
    private static final int SCROLL_INDICATOR_SIZE = 8;
    /**
     * 8 by 8 badge drawn over the Inbox button's top-right corner while ClientTradeInboxManager
     * reports entries.
     */
    private static final ResourceLocation TRADE_NOTIFICATION_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "aerotradesystem",
        "textures/gui/trade_notification.png"
    );

    /**
     * Only stores the parent; widgets and the first trade request wait for init, which runs once
     * the screen has its size.
     */
    public PlayerTradeBoardScreen(Screen parentScreen) {
        super(Component.literal("Player Trade Board"));
        this.parentScreen = parentScreen;
    }

    /**
     * Sends the list request before building widgets and does not wait for the reply, because
     * render pulls whatever the client manager holds on every frame. Buttons get placeholder
     * bounds at the origin.
     */
    @Override
    protected void init() {
        super.init();

        // Request trades from server
        requestTrades();

        // Action buttons
        refreshButton = Button.builder(
                Component.literal("Refresh"),
                button -> requestTrades()
        )
        .bounds(0, 0, 70, 20)
        .build();
        addRenderableWidget(refreshButton);

        closeButton = Button.builder(
                Component.literal("Close"),
                button -> onClose()
        )
        .bounds(0, 0, 70, 20)
        .build();
        addRenderableWidget(closeButton);

        createTradeButton = Button.builder(
                Component.literal("Create Trade"),
                button -> openCreateTradeScreen()
        )
        .bounds(0, 0, 90, 20)
        .build();
        addRenderableWidget(createTradeButton);

        inboxButton = Button.builder(
                Component.literal("Inbox"),
                button -> openTradeInbox()
        )
        .bounds(0, 0, 70, 20)
        .build();
        addRenderableWidget(inboxButton);

        // Must run after all four buttons exist, since updateButtons uses each field directly.
        updateButtons();
    }

    /**
     * Request shared by init and the Refresh button; nothing here clears or replaces the local
     * list.
     */
    private void requestTrades() {
        PacketDistributor.sendToServer(new PlayerTradeListRequestPayload());
    }

    /**
     * Runs from render each frame. If the list shrinks, for example from 7 trades at offset 4 to 5
     * trades, the clamp drops the offset to the new maximum of 2 so no empty slots show.
     */
    private void updateTradeList() {
        trades.clear();
        trades.addAll(ClientPlayerTradeManager.getTrades());
        clampScrollOffset();
    }

    /**
     * Index of the first row when scrolled to the end: 8 trades give 5, and 3 or fewer give 0.
     */
    private int getMaxScroll() {
        return Math.max(0, trades.size() - VISIBLE_TRADE_COUNT);
    }

    private void clampScrollOffset() {
        // Callers step scrollOffset by one or set it directly, and rely on this clamp to undo any
        // overshoot.
        scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll()));
    }

    /**
     * True only when there are more trades than slots; scrollbar drawing, thumb clicks, dragging
     * and wheel scrolling are all skipped otherwise.
     */
    private boolean isScrollable() {
        return trades.size() > VISIBLE_TRADE_COUNT;
    }

    /**
     * Puts all four buttons on one row 27 pixels above the panel's bottom edge. Relative to
     * panelX, Create Trade spans 10..100, Inbox 105..175, Refresh 270..340 and Close 345..415.
     */
    private void updateButtons() {
        // Same centring formula as render, the tooltip code and the mouse handlers; they must stay
        // identical or the buttons and rows drift apart.
        int panelX = (this.width / 2) - (PANEL_WIDTH / 2);
        int panelY = (this.height / 2) - (PANEL_HEIGHT / 2);

        int buttonY = panelY + PANEL_HEIGHT - 27;

        // Right side buttons
        refreshButton.setX(panelX + PANEL_WIDTH - 150);
        refreshButton.setY(buttonY);

        closeButton.setX(panelX + PANEL_WIDTH - 75);
        closeButton.setY(buttonY);

        // Left side buttons
        createTradeButton.setX(panelX + 10);
        createTradeButton.setY(buttonY);

        inboxButton.setX(panelX + 10 + 95);
        inboxButton.setY(buttonY);
    }

    /**
     * Draws in layer order, each layer covering the ones before: blurred and dimmed background,
     * panel and border, title, rows, scrollbar, widgets, inbox badge, then the item tooltip. The
     * trade list is refreshed just before the rows are drawn.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBlurredBackground(partialTick);
        guiGraphics.fill(0, 0, this.width, this.height, 0x88000000);

        int panelX = (this.width / 2) - (PANEL_WIDTH / 2);
        int panelY = (this.height / 2) - (PANEL_HEIGHT / 2);

        // Panel background
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF202020);

        // Draw border
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 2, 0xFF707070);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 2, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX, panelY, panelX + 2, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX + PANEL_WIDTH - 2, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);

        // Draw title
        guiGraphics.drawCenteredString(font, Component.literal("Player Trade Board"), this.width / 2, panelY + 8, 0xFFFFFF);

        // Update trade list
        updateTradeList();

        // Draw trades
        renderTrades(guiGraphics, panelX, panelY, mouseX, mouseY);

        // Draw scrollbar if needed
        renderScrollbar(guiGraphics, panelX, panelY, mouseX, mouseY);

        // Widgets are drawn by this loop rather than by super.render, and any AbstractWidget whose
        // visible flag is false is skipped.
        for (Renderable renderable : this.renderables) {
            if (renderable instanceof AbstractWidget widget && !widget.visible) {
                continue;
            }
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Drawn after the widgets so the badge sits on top of the Inbox button, 8 pixels in from
        // its right edge and 2 pixels above its top.
        if (ClientTradeInboxManager.hasEntries()) {
            guiGraphics.blit(
                    TRADE_NOTIFICATION_TEXTURE,
                    this.inboxButton.getX() + this.inboxButton.getWidth() - 8,
                    this.inboxButton.getY() - 2,
                    0,
                    0,
                    8,
                    8,
                    8,
                    8
            );
        }

        // Render item tooltips last so they draw in front of widgets and panel overlays
        renderTradeItemTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * Draws rows scrollOffset through scrollOffset + 2, stopping early at the end of the list; 5
     * trades at offset 2 put indices 2, 3 and 4 into slots 0, 1 and 2.
     */
    private void renderTrades(GuiGraphics guiGraphics, int panelX, int panelY, int mouseX, int mouseY) {
        // Always show up to 3 trades
        int firstTrade = scrollOffset;
        int lastTrade = Math.min(trades.size(), firstTrade + VISIBLE_TRADE_COUNT);

        for (int i = firstTrade; i < lastTrade; i++) {
            PlayerTrade trade = trades.get(i);
            int visibleIndex = i - firstTrade;
            // Row top for this slot; the tooltip and click code repeat this exact formula to find
            // the same rows.
            int tradeY = panelY + 38 + (visibleIndex * TRADE_ROW_HEIGHT);
            renderTrade(guiGraphics, trade, panelX + 8, tradeY, mouseX, mouseY);
        }
    }

    /**
     * Thumb height is the visible share of the track with a 20-pixel minimum. With 6 trades it is
     * 3/6 of 160 = 80, and with 30 trades 16 is raised to 20. The thumb top moves over the
     * remaining travel in proportion to scrollOffset/maxScroll, so 6 trades at offset 1 put it 80
     * * 1/3 = 26 pixels below the track top.
     */
    private void renderScrollbar(GuiGraphics guiGraphics, int panelX, int panelY, int mouseX, int mouseY) {
        if (!isScrollable()) {
            return;
        }

        // Track sits 4 pixels inside the right border at panelX + 408..416, clear of the row
        // action buttons, which end at panelX + 383.
        int scrollbarX = panelX + PANEL_WIDTH - SCROLLBAR_WIDTH - 4;
        int scrollbarTop = panelY + SCROLLBAR_TOP_OFFSET;
        int scrollbarBottom = panelY + PANEL_HEIGHT - SCROLLBAR_BOTTOM_OFFSET;
        int trackHeight = scrollbarBottom - scrollbarTop;

        // Track
        guiGraphics.fill(scrollbarX, scrollbarTop, scrollbarX + SCROLLBAR_WIDTH, scrollbarBottom, 0xFF101010);

        // Calculate thumb size based on visible portion
        int thumbHeight = Math.max(20, (int) ((VISIBLE_TRADE_COUNT / (double) trades.size()) * trackHeight));
        // Keeps the 20-pixel minimum from making the thumb taller than the track.
        thumbHeight = Math.min(thumbHeight, trackHeight);

        // Calculate thumb position
        int thumbYOffset = trackHeight - thumbHeight;
        int maxScroll = getMaxScroll();
        int thumbY = scrollbarTop;

        // Avoids dividing by zero; isScrollable already ensures maxScroll is at least 1 here.
        if (maxScroll > 0) {
            thumbY = scrollbarTop + (int) ((scrollOffset / (double) maxScroll) * thumbYOffset);
        }

        // Hovering or dragging brightens the thumb, so it stays highlighted during a drag even
        // after the cursor leaves it.
        boolean mouseOverThumb = mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH &&
                                 mouseY >= thumbY && mouseY < thumbY + thumbHeight;

        // Thumb
        int thumbColor = (draggingScrollbar || mouseOverThumb) ? 0xFFFFFFFF : 0xFFAAAAAA;
        guiGraphics.fill(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);

        // Up/Down arrows for indication
        if (scrollOffset > 0) {
            // The up arrow shows above the track while rows are scrolled past; the down arrow
            // shows below it while more rows remain.
            drawScrollArrow(guiGraphics, scrollbarX + (SCROLLBAR_WIDTH / 2), scrollbarTop - 5, true);
        }
        if (scrollOffset < maxScroll) {
            drawScrollArrow(guiGraphics, scrollbarX + (SCROLLBAR_WIDTH / 2), scrollbarBottom + 5, false);
        }
    }

    /**
     * Builds a four-row triangle from 1-pixel-high fills, each 2 * width + 1 pixels wide around
     * centerX. Pointing up, rows grow from 3 to 9 pixels going down from centerY; pointing down,
     * they shrink from 9 to 3, so the tip faces away from the track either way.
     */
    private void drawScrollArrow(GuiGraphics guiGraphics, int centerX, int centerY, boolean pointingUp) {
        int arrowSize = 4;
        if (pointingUp) {
            for (int i = 0; i < arrowSize; i++) {
                int width = i + 1;
                guiGraphics.fill(centerX - width, centerY + i, centerX + width + 1, centerY + i + 1, 0xFFAAAAAA);
            }
        } else {
            for (int i = 0; i < arrowSize; i++) {
                int width = arrowSize - i;
                guiGraphics.fill(centerX - width, centerY + i, centerX + width + 1, centerY + i + 1, 0xFFAAAAAA);
            }
        }
    }

    /**
     * Draws one row with x = panelX + 8; the seller line falls back to the UUID text when the name
     * is null or blank.
     */
    private void renderTrade(GuiGraphics guiGraphics, PlayerTrade trade, int x, int y, int mouseX, int mouseY) {
        // Background
        guiGraphics.fill(x, y, x + PANEL_WIDTH - 16, y + TRADE_ROW_HEIGHT - 4, 0xFF181818);

        // Seller name
        String sellerDisplayName = trade.getSellerName() != null && !trade.getSellerName().isBlank()
            ? trade.getSellerName()
            : trade.getSellerUUID().toString();
        guiGraphics.drawString(font, Component.literal("Seller: " + sellerDisplayName), x + 5, y + 4, 0xFFFFFF);

        // Row 2: Items labels and action buttons
        guiGraphics.drawString(font, Component.literal("Offering:"), x + 5, y + 20, 0xAAAAAA);
        guiGraphics.drawString(font, Component.literal("Requesting:"), x + 170, y + 20, 0xAAAAAA);

        // Items being offered (left side) - limited to fit
        int itemX = x + 55;
        // Offered icons start at x + 55 and step 20 pixels, stopping once a slot would start at or
        // past x + 155, so at most five show (55, 75, 95, 115, 135); further items are not drawn.
        for (ItemStack stack : trade.getOfferedItems()) {
            if (itemX >= x + 155) break;
            guiGraphics.renderItem(stack, itemX, y + 17);
            guiGraphics.renderItemDecorations(font, stack, itemX, y + 17);
            itemX += 20;
        }

        // Items being requested (right side)
        itemX = x + 230;
        // Requested icons start at x + 230 with the same step and stop at x + 300, so at most four
        // show (230, 250, 270, 290).
        for (RequestedItem requestedItem : trade.getRequestedItems()) {
            if (itemX >= x + 300) break;
            // Render a representative item stack for the requested item
            ItemStack displayStack = new ItemStack(
                requestedItem.getItem(),
                requestedItem.getCount()
            );
            // The stack is built from item and count only, so it carries none of the required
            // enchantments or durability; renderRequestedItemTooltip lists those on hover.
            guiGraphics.renderItem(displayStack, itemX, y + 17);
            guiGraphics.renderItemDecorations(font, displayStack, itemX, y + 17);
            itemX += 20;
        }

        // Action buttons on row 2
        boolean isPlayerTrade = minecraft != null && minecraft.player != null &&
                                 trade.getSellerUUID().equals(minecraft.player.getUUID());

        // The button built here is only drawn, never added as a child widget, so it gets no clicks
        // itself. mouseClicked hit-tests the same 55 by 20 rectangle at x + 320, y + 17 and
        // repeats this ownership check to choose cancel or accept. A new Button is built every
        // frame for each visible row.
        if (isPlayerTrade) {
            // Show Cancel button for own trades
            Button cancelButton = Button.builder(
                    Component.literal("Cancel"),
                    button -> cancelTrade(trade)
            )
            .bounds(x + 320, y + 17, 55, 20)
            .build();
            cancelButton.render(guiGraphics, mouseX, mouseY, 0);
        } else {
            // Show Accept button for other's trades
            Button acceptButton = Button.builder(
                    Component.literal("Accept"),
                    button -> acceptTrade(trade)
            )
            .bounds(x + 320, y + 17, 55, 20)
            .build();
            acceptButton.render(guiGraphics, mouseX, mouseY, 0);
        }
    }

    /**
     * Sends an ACCEPT request keyed by the trade's UUID; the screen does not remove or mark the
     * row itself.
     */
    private void acceptTrade(PlayerTrade trade) {
        PacketDistributor.sendToServer(new PlayerTradeRequestPayload(
                trade.getTradeUUID(),
                PlayerTradeRequestPayload.Action.ACCEPT
        ));
    }

    /**
     * Asks the server to cancel by trade UUID; only reached for rows whose seller UUID matches the
     * local player.
     */
    private void cancelTrade(PlayerTrade trade) {
        PacketDistributor.sendToServer(new PlayerTradeCancelPayload(trade.getTradeUUID()));
    }

    /**
     * Checks the limit against the client's copy of the list before asking the server to open the
     * creation menu. Only trades whose seller UUID equals the local player's are counted, so with
     * a limit of 3 and three own trades listed, the player gets a message and the board closes
     * instead.
     */
    private void openCreateTradeScreen() {
        // Returns without a player, since the ownership count needs the player's UUID.
        if (minecraft == null || minecraft.player == null) return;

        // Check if player has reached max active trades
        int playerTradeCount = 0;
        for (PlayerTrade trade : trades) {
            if (trade.getSellerUUID().equals(minecraft.player.getUUID())) {
                playerTradeCount++;
            }
        }

        int maxTradesPerPlayer = Config.MAX_TRADES_PER_PLAYER.get();
        if (playerTradeCount >= maxTradesPerPlayer) {
            // Passing false sends the text to chat rather than the action bar.
            minecraft.player.displayClientMessage(
                    Component.literal("You are already at the maximum of " + maxTradesPerPlayer + " active trades. You cannot create a new trade."),
                    false
            );
            onClose();
            return;
        }

        // Request server to open create trade menu
        PacketDistributor.sendToServer(new PlayerTradeCreateOpenPayload());
    }

    /**
     * Finds at most one hovered icon and draws its tooltip, returning at the first hit. The slot
     * starts, caps and 20-pixel steps must match renderTrade, or tooltips will appear over the
     * wrong icon.
     */
    private void renderTradeItemTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int panelX = (this.width / 2) - (PANEL_WIDTH / 2);
        int panelY = (this.height / 2) - (PANEL_HEIGHT / 2);

        // Recomputes the visible range from scrollOffset, which render already clamped earlier in
        // this frame.
        int firstTrade = scrollOffset;
        int lastTrade = Math.min(trades.size(), firstTrade + VISIBLE_TRADE_COUNT);

        for (int i = firstTrade; i < lastTrade; i++) {
            PlayerTrade trade = trades.get(i);
            int visibleIndex = i - firstTrade;
            int tradeY = panelY + 38 + (visibleIndex * TRADE_ROW_HEIGHT);
            int x = panelX + 8;

            // Check offered items
            int itemX = x + 55;
            for (ItemStack stack : trade.getOfferedItems()) {
                if (itemX >= x + 155) break;

                if (isMouseOverItem(mouseX, mouseY, itemX, tradeY + 17)) {
                    // Offered entries are real ItemStacks, so the standard item tooltip applies;
                    // requested entries need the custom tooltip below.
                    guiGraphics.renderTooltip(font, stack, mouseX, mouseY);
                    return;
                }

                itemX += 20;
            }

            // Check requested items
            itemX = x + 230;
            for (RequestedItem requestedItem : trade.getRequestedItems()) {
                if (itemX >= x + 300) break;

                if (isMouseOverItem(mouseX, mouseY, itemX, tradeY + 17)) {
                    renderRequestedItemTooltip(guiGraphics, requestedItem, mouseX, mouseY);
                    return;
                }

                itemX += 20;
            }
        }
    }

    /**
     * Hit test for a 16 by 16 icon with its top-left corner at (itemX, itemY); the right and
     * bottom edges are exclusive, so the 4-pixel gap between icons 20 pixels apart matches
     * nothing.
     */
    private boolean isMouseOverItem(int mouseX, int mouseY, int itemX, int itemY) {
        return mouseX >= itemX && mouseX < itemX + 16 && mouseY >= itemY && mouseY < itemY + 16;
    }

    /**
     * Render a tooltip for a requested item that shows all requirements (enchantments, durability, etc.)
     */
    private void renderRequestedItemTooltip(GuiGraphics guiGraphics, RequestedItem requestedItem, int mouseX, int mouseY) {
        ItemStack displayStack = new ItemStack(
            requestedItem.getItem(),
            requestedItem.getCount()
        );

        // Lines are the item name and quantity, then the optional durability and enchantment
        // sections, in that order.
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(displayStack.getHoverName());
        tooltip.add(Component.literal("Quantity: " + requestedItem.getCount())
                .withStyle(ChatFormatting.GRAY));

        if (requestedItem.requiresFullDurability()) {
            tooltip.add(Component.literal("Requires Full Durability")
                    .withStyle(ChatFormatting.YELLOW));
        }

        // The heading is added whenever the map is non-empty, but entries are listed only while a
        // level is loaded, because names come from that level's enchantment registry.
        if (!requestedItem.getEnchantments().isEmpty()) {
            tooltip.add(Component.literal("Required Enchantments:")
                    .withStyle(ChatFormatting.YELLOW));
            if (minecraft != null && minecraft.level != null) {
                Registry<Enchantment> registry =
                    minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
                // Each key is parsed as a ResourceLocation and looked up; keys that fail to parse
                // or are absent from the registry are skipped with no line, and the catch covers
                // any other exception for that entry. A level of 3 shows as III.
                requestedItem.getEnchantments().forEach((enchId, level) -> {
                    try {
                        ResourceLocation resourceLocation = ResourceLocation.parse(enchId);
                        Optional<Holder.Reference<Enchantment>> holder =
                            registry.getHolder(resourceLocation);
                        if (holder.isPresent()) {
                            String name = holder.get().value().description().getString();
                            tooltip.add(Component.literal("  " + name + " " + toRomanNumeral(level))
                                    .withStyle(ChatFormatting.GRAY));
                        }
                    } catch (Exception ignored) {
                        // Skip enchantments that can't be resolved
                    }
                });
            }
        }

        // Optional.empty() adds no image component beside the text lines.
        guiGraphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
    }

    /**
     * Convert enchantment level to Roman numeral
     */
    private String toRomanNumeral(int number) {
        // Levels 1 to 10 map to numerals by table index (level 4 reads index 3, IV); zero or below
        // give an empty string, and 11 or more fall back to plain digits, such as 11.
        if (number <= 0) return "";
        String[] romanNumerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        if (number <= romanNumerals.length) {
            return romanNumerals[number - 1];
        }
        return String.valueOf(number);
    }

    /**
     * Handles left clicks in priority order: scrollbar thumb, then the track, then the row action
     * buttons. Anything else, including other mouse buttons, goes to super so the four screen
     * buttons still work.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) { // Left click
            int panelX = (this.width / 2) - (PANEL_WIDTH / 2);
            int panelY = (this.height / 2) - (PANEL_HEIGHT / 2);

            // Check scrollbar dragging and thumb interaction
            if (isScrollable()) {
                // This geometry repeats renderScrollbar so clicks land on the thumb exactly as
                // drawn; the two must change together.
                int scrollbarX = panelX + PANEL_WIDTH - SCROLLBAR_WIDTH - 4;
                int scrollbarTop = panelY + SCROLLBAR_TOP_OFFSET;
                int scrollbarBottom = panelY + PANEL_HEIGHT - SCROLLBAR_BOTTOM_OFFSET;
                int trackHeight = scrollbarBottom - scrollbarTop;

                // Same calculation as in render
                int thumbHeight = Math.max(20, (int) ((VISIBLE_TRADE_COUNT / (double) trades.size()) * trackHeight));
                thumbHeight = Math.min(thumbHeight, trackHeight);
                int thumbYOffset = trackHeight - thumbHeight;
                int maxScroll = getMaxScroll();
                int thumbY = scrollbarTop;

                if (maxScroll > 0) {
                    thumbY = scrollbarTop + (int) ((scrollOffset / (double) maxScroll) * thumbYOffset);
                }

                if (mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH &&
                    mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
                    // Starting a drag stores the grip offset; mouseDragged then moves the thumb,
                    // and mouseReleased ends the drag.
                    draggingScrollbar = true;
                    scrollbarDragOffset = mouseY - thumbY;
                    return true;
                }

                // Track click
                if (mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH &&
                    mouseY >= scrollbarTop && mouseY < scrollbarBottom) {
                    // A click on the track but off the thumb moves one row: back when above the
                    // thumb, forward when below it, with the clamp keeping the result in range.
                    if (mouseY < thumbY) scrollOffset--;
                    else if (mouseY > thumbY + thumbHeight) scrollOffset++;
                    clampScrollOffset();
                    return true;
                }
            }

            // Check action buttons on trades
            int firstTrade = scrollOffset;
            int lastTrade = Math.min(trades.size(), firstTrade + VISIBLE_TRADE_COUNT);

            // Uses the same row positions as renderTrades and the button rectangle drawn by
            // renderTrade (panelX + 328, 55 by 20), since the drawn buttons are not widgets.
            for (int i = firstTrade; i < lastTrade; i++) {
                PlayerTrade trade = trades.get(i);
                int visibleIndex = i - firstTrade;
                int tradeY = panelY + 38 + (visibleIndex * TRADE_ROW_HEIGHT);

                // Button on row 2 at x + 320
                int buttonX = panelX + 8 + 320;
                int buttonY = tradeY + 17;
                if (mouseX >= buttonX && mouseX < buttonX + 55 &&
                    mouseY >= buttonY && mouseY < buttonY + 20) {
                    // Ownership is re-derived at click time to match the label drawn for the row;
                    // without a player the row counts as not owned, so the click sends an accept.
                    boolean isPlayerTrade = minecraft != null && minecraft.player != null &&
                                             trade.getSellerUUID().equals(minecraft.player.getUUID());
                    if (isPlayerTrade) {
                        cancelTrade(trade);
                    } else {
                        acceptTrade(trade);
                    }
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Any left-button release ends a thumb drag; the event is still passed to super.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            draggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Maps the thumb's top edge to an offset: the cursor minus the grip offset, clamped to the
     * track, as a fraction of the travel times maxScroll, rounded. With 6 trades (thumb 80, travel
     * 80, maxScroll 3), a top 50 pixels down gives 50/80 = 0.625, times 3 = 1.875, so offset 2.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == 0 && isScrollable()) {
            int panelX = (this.width / 2) - (PANEL_WIDTH / 2);
            int panelY = (this.height / 2) - (PANEL_HEIGHT / 2);
            int scrollbarTop = panelY + SCROLLBAR_TOP_OFFSET;
            int scrollbarBottom = panelY + PANEL_HEIGHT - SCROLLBAR_BOTTOM_OFFSET;
            int trackHeight = scrollbarBottom - scrollbarTop;

            // Recalculate thumb height for accurate drag math
            int thumbHeight = Math.max(20, (int) ((VISIBLE_TRADE_COUNT / (double) trades.size()) * trackHeight));
            thumbHeight = Math.min(thumbHeight, trackHeight);

            int thumbTravel = trackHeight - thumbHeight;
            // Guards the division below; when the thumb fills the track there is nothing to move,
            // and the drag still counts as handled.
            if (thumbTravel <= 0) return true;

            double targetThumbY = mouseY - scrollbarDragOffset;
            targetThumbY = Math.max(scrollbarTop, Math.min(targetThumbY, scrollbarTop + thumbTravel));

            double scrollPercent = (targetThumbY - scrollbarTop) / thumbTravel;
            scrollOffset = (int) Math.round(scrollPercent * getMaxScroll());
            clampScrollOffset();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Each wheel event moves one row regardless of its size, and true is returned even when
     * nothing can scroll, so the event is always consumed here.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isScrollable()) return true;

        // scrollY > 0 is scroll UP (away from user), which means seeing earlier items (decrease offset)
        // scrollY < 0 is scroll DOWN (towards user), which means seeing later items (increase offset)
        if (scrollY > 0) {
            scrollOffset--;
        } else if (scrollY < 0) {
            scrollOffset++;
        }
        clampScrollOffset();
        return true;
    }

    /**
     * Passes this board as the inbox screen's parent.
     */
    private void openTradeInbox() {
        minecraft.setScreen(new PlayerTradeInboxScreen(this));
    }

    /**
     * After the base resize, the buttons are re-placed around the new centre; rows and the
     * scrollbar need nothing because render recomputes them each frame.
     */
    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        super.resize(minecraft, width, height);
        updateButtons();
    }

    /**
     * Returns to parentScreen if one was given, otherwise clears the screen; does nothing while
     * minecraft is null.
     */
    @Override
    public void onClose() {
        if (minecraft == null) {
            return;
        }

        if (parentScreen != null) {
            minecraft.setScreen(parentScreen);
        } else {
            minecraft.setScreen(null);
        }
    }

    /**
     * Keeps a single-player game running while the board is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
