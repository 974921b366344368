/*
 * Client-side board that lists villagers known to ClientVillagerDataManager that have trades and a
 * real profession, sorted by profession label, and shows the selected villager's trades with item
 * tooltips. init builds villagerList and one button per entry, then the four action buttons;
 * updateVillagerButtons and updateActionButtons place them from the current scroll offsets and
 * selection. Each frame render re-filters and re-sorts the villagers, compares the result with the
 * snapshot init took, and on any difference clears and rebuilds all widgets before drawing. Trade,
 * Locate and Remove send payloads carrying the selected UUID to the server; Trade and Locate then
 * close the screen.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.TradeData;
import com.jalnoro.aerotradesystem.client.ClientVillagerDataManager;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerInfoRequestPayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerRemovePayload;
import com.jalnoro.aerotradesystem.network.payload.VillagerPackets.VillagerTradeRequestPayload;
import com.jalnoro.aerotradesystem.villager.VillagerTradeData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class VillagerTradeBoardScreen extends Screen {

    /**
     * Screen restored by onClose; Trade and Locate skip it and close all screens.
     */
    private final Screen parentScreen;

    /**
     * Null until a villager button is clicked and again after Remove; init keeps it across
     * rebuilds, so it may name a villager that is no longer listed or has no client data.
     */
    private UUID selectedVillager;

    /**
     * UUIDs in display order; init adds the villager buttons first, in this order, and
     * updateVillagerButtons relies on that to find each entry's button by index.
     */
    private final List<UUID> villagerList = new ArrayList<>();

    private Button locateButton;
    private Button tradeButton;
    private Button closeButton;
    private Button removeButton;

    /**
     * Item under the cursor in the trade rows, reset at the start of every render, filled in by
     * checkTradeItemHover and drawn as a tooltip after all widgets.
     */
    private ItemStack hoveredTradeItem = ItemStack.EMPTY;
    private int hoveredItemX;
    private int hoveredItemY;

    /**
     * Index of the first visible list entry and first visible trade row; mouseScrolled keeps both
     * within 0 and their maximum.
     */
    private int villagerScroll = 0;
    private int tradeScroll = 0;

    private static final int PANEL_WIDTH = 350;
    private static final int PANEL_HEIGHT = 220;

    private static final int VILLAGER_LIST_WIDTH = 112;
    private static final int VILLAGER_BUTTON_HEIGHT = 22;
    private static final int VILLAGER_BUTTON_SPACING = 3;

    /**
     * Six buttons at a 25-pixel pitch (22 + 3) run from panelY+40 to panelY+187, inside the list
     * background that ends at panelY+190.
     */
    private static final int VILLAGER_VISIBLE_COUNT = 6;
    /**
     * Three 32-pixel rows take 96 of the 100-pixel trade box, which renderSelectedVillager clips
     * with a scissor.
     */
    private static final int TRADE_VISIBLE_COUNT = 3;
    private static final int TRADE_ROW_HEIGHT = 32;

    // ===== Dirty Render =====

    private List<UUID> lastVisibleVillagerList = new ArrayList<>();

    /**
     * Only stores the parent; widgets are built later in init, once width and height are set.
     */
    public VillagerTradeBoardScreen(Screen parentScreen) {
        super(Component.literal("Villager Trade Board"));
        this.parentScreen = parentScreen;
    }

    /**
     * Rebuilds the whole widget set; the screen framework calls it, and render calls it again
     * after clearWidgets whenever the displayable villagers change.
     */
    @Override
    protected void init() {
        super.init();

        // Cleared because init runs more than once on the same instance.
        villagerList.clear();

        for (UUID uuid : ClientVillagerDataManager.getVillagers().keySet()) {

            VillagerTradeData data = ClientVillagerDataManager.getVillager(uuid);

            if (!shouldDisplayVillager(data)) {
                continue;
            }

            villagerList.add(uuid);
        }

        // Sorted by profession label only; List.sort is stable, so villagers with the same
        // profession keep the map's iteration order.
        villagerList.sort(Comparator.comparing(
                uuid -> getProfessionName(
                        ClientVillagerDataManager.getVillager(uuid)
                )
        ));

        // Snapshot that render compares against each frame to detect additions, removals or
        // reordering.
        lastVisibleVillagerList = new ArrayList<>(villagerList);

        // Pulls the offset back when the list shrank, e.g. offset 4 with 8 entries becomes 2; only
        // the upper bound is applied here.
        villagerScroll = Math.min(villagerScroll, getMaxVillagerScroll());

        int panelX = this.width / 2 - PANEL_WIDTH / 2;

        int villagerListAreaWidth = 135;
        // Centres the 112-wide buttons in the 135-wide list area: (135 - 112) / 2 = 11, so they
        // span panelX+11 to panelX+123.
        int villagerListX = panelX
                + (villagerListAreaWidth - VILLAGER_LIST_WIDTH) / 2;

        for (int index = 0; index < villagerList.size(); index++) {

            UUID uuid = villagerList.get(index);
            VillagerTradeData data = ClientVillagerDataManager
                    .getVillager(uuid);

            if (data == null) {
                continue;
            }

            String displayName = getVillagerDisplayName(data);
            String buttonText =
                    displayName + " Lv." + data.getVillagerLevel();

            // Y is 0 for now; updateVillagerButtons sets the real position and visibility from
            // villagerScroll. The lambda captures this entry's UUID.
            Button villagerButton = Button.builder(
                    Component.literal(buttonText),
                    button -> selectVillager(uuid)
            ).bounds(
                    villagerListX,
                    0,
                    VILLAGER_LIST_WIDTH,
                    VILLAGER_BUTTON_HEIGHT
            ).build();

            addRenderableWidget(villagerButton);
        }

        // Action buttons are positioned by updateActionButtons()
        tradeButton = Button.builder(
                Component.literal("Trade"),
                button -> tradeSelectedVillager()
        ).bounds(
                0,
                0,
                55,
                20
        ).build();

        // Starts disabled with no selection; updateActionButtons recomputes this after every
        // selection change.
        tradeButton.active = selectedVillager != null;
        addRenderableWidget(tradeButton);

        removeButton = Button.builder(
                Component.literal("Remove"),
                button -> removeSelectedVillager()
        ).bounds(
                0,
                0,
                60,
                20
        ).build();

        removeButton.active = selectedVillager != null;
        addRenderableWidget(removeButton);

        locateButton = Button.builder(
                Component.literal("Locate"),
                button -> locateSelectedVillager()
        ).bounds(
                0,
                0,
                55,
                20
        ).build();

        locateButton.active = selectedVillager != null;
        addRenderableWidget(locateButton);

        closeButton = Button.builder(
                Component.literal("Close"),
                button -> onClose()
        ).bounds(
                0,
                0,
                55,
                20
        ).build();

        // Close has no active toggle and stays usable without a selection.
        addRenderableWidget(closeButton);

        // Every button above was built at a placeholder position; these calls give them their real
        // layout.
        updateVillagerButtons();
        updateActionButtons();
    }

    /**
     * Resets tradeScroll so the new villager's trades start at the first row; the list scroll is
     * left as it was.
     */
    private void selectVillager(UUID uuid) {

        selectedVillager = uuid;
        tradeScroll = 0;

        updateActionButtons();
    }

    /**
     * Called from init, every render and after wheel scrolling: refreshes each villager button's
     * label, visibility and position, looking the button up by its index in renderables.
     */
    private void updateVillagerButtons() {

        int panelX = this.width / 2 - PANEL_WIDTH / 2;

        int villagerListAreaWidth = 135;
        int villagerListX = panelX
                + (villagerListAreaWidth - VILLAGER_LIST_WIDTH) / 2;

        int villagerListY =
                this.height / 2 - PANEL_HEIGHT / 2 + 40;

        // Counts only entries with data, so a null entry leaves no gap in the column.
        int visibleIndex = 0;

        for (int index = 0; index < villagerList.size(); index++) {

            UUID uuid = villagerList.get(index);
            VillagerTradeData data = ClientVillagerDataManager
                    .getVillager(uuid);

            if (data == null) {
                continue;
            }

            // Guards the lookup when there are fewer renderables than list entries; a non-button
            // at that index is skipped by the next check.
            if (index >= this.renderables.size()) {
                continue;
            }

            Renderable renderable =
                    this.renderables.get(index);

            if (!(renderable instanceof Button button)) {
                continue;
            }

            // Example with villagerScroll 2: the third entry gets displayedIndex 0 and sits at the
            // top, entries 0 and 1 go negative and are hidden, as is everything from
            // displayedIndex 6 on.
            int displayedIndex =
                    visibleIndex - villagerScroll;

            boolean visible =
                    displayedIndex >= 0
                            && displayedIndex
                            < VILLAGER_VISIBLE_COUNT;

            // The label is refreshed every frame, so a level-up or rename shows without a rebuild,
            // which render triggers only when the listed villagers or their order change.
            button.setMessage(Component.literal(
                    getVillagerDisplayName(data) + " Lv." + data.getVillagerLevel()
            ));
            button.visible = visible;

            if (visible) {
                button.setX(villagerListX);

                // Each slot is 25 pixels (22 button + 3 gap); slot 5 starts at villagerListY +
                // 125.
                button.setY(
                        villagerListY
                                + displayedIndex
                                * (
                                VILLAGER_BUTTON_HEIGHT
                                        + VILLAGER_BUTTON_SPACING
                        )
                );
            }

            visibleIndex++;
        }
    }

    /**
     * Lays out Trade, Locate, Remove and Close in one centred row along the panel bottom and
     * enables the first three only while a villager is selected.
     */
    private void updateActionButtons() {

        // Returns early until init has created the buttons.
        if (tradeButton == null
                || locateButton == null
                || removeButton == null
                || closeButton == null) {
            return;
        }

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        int tradeWidth = 55;
        int locateWidth = 55;
        int removeWidth = 60;
        int closeWidth = 55;
        int buttonSpacing = 4;

        // 55 + 55 + 60 + 55 plus three 4-pixel gaps = 237.
        int actionButtonsWidth =
                tradeWidth
                        + locateWidth
                        + removeWidth
                        + closeWidth
                        + buttonSpacing * 3;

        // (350 - 237) / 2 = 56, so the row runs from panelX+56 to panelX+293.
        int actionButtonsX =
                panelX +
                        (PANEL_WIDTH - actionButtonsWidth) / 2;

        // panelY+197; with 20-pixel buttons the row ends at panelY+217, 3 pixels above the panel's
        // bottom edge.
        int actionButtonsY =
                panelY +
                        PANEL_HEIGHT - 23;

        tradeButton.setX(actionButtonsX);
        tradeButton.setY(actionButtonsY);

        // Each X adds the widths and gaps of the buttons to its left: Locate at +59, Remove at
        // +118, Close at +182.
        locateButton.setX(
                actionButtonsX
                        + tradeWidth
                        + buttonSpacing
        );
        locateButton.setY(actionButtonsY);

        removeButton.setX(
                actionButtonsX
                        + tradeWidth
                        + buttonSpacing
                        + locateWidth
                        + buttonSpacing
        );
        removeButton.setY(actionButtonsY);

        closeButton.setX(
                actionButtonsX
                        + tradeWidth
                        + buttonSpacing
                        + locateWidth
                        + buttonSpacing
                        + removeWidth
                        + buttonSpacing
        );
        closeButton.setY(actionButtonsY);

        tradeButton.active =
                selectedVillager != null;

        locateButton.active =
                selectedVillager != null;

        removeButton.active =
                selectedVillager != null;
    }

    /**
     * Asks the server to remove the selected villager and drops the selection locally;
     * villagerList is not edited here, render rebuilds it once the client data no longer yields
     * this villager as displayable.
     */
    private void removeSelectedVillager() {

        if (selectedVillager == null) {
            return;
        }

        UUID villagerToRemove = selectedVillager;

        PacketDistributor.sendToServer(
                new VillagerRemovePayload(villagerToRemove)
        );

        selectedVillager = null;
        tradeScroll = 0;

        updateActionButtons();
    }

    /**
     * Each frame checks for list changes, lays out widgets, draws panel, list background, selected
     * villager details and scroll bars, then the widgets and finally the tooltip.
     */
    @Override
    public void render(
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {

        // Cleared so a tooltip appears only if checkTradeItemHover finds the cursor over an item
        // during this frame.
        hoveredTradeItem = ItemStack.EMPTY;

        List<UUID> currentVisibleVillagers =
                new ArrayList<>();

        // Same filter and sort as init, so unchanged client data produces an equal list.
        for (UUID uuid : ClientVillagerDataManager.getVillagers().keySet()) {

            VillagerTradeData data = ClientVillagerDataManager
                    .getVillager(uuid);

            if (shouldDisplayVillager(data)) {
                currentVisibleVillagers.add(uuid);
            }
        }

        currentVisibleVillagers.sort(
                Comparator.comparing(
                        uuid -> getProfessionName(
                                ClientVillagerDataManager.getVillager(uuid)
                        )
                )
        );

        // List.equals compares order as well as contents, so a reordering also forces a rebuild.
        if (!currentVisibleVillagers.equals(lastVisibleVillagerList)) {

            clearWidgets();
            // clearWidgets runs first so the old villager buttons are gone before init adds new
            // ones; this frame draws nothing and the next one draws the rebuilt screen.
            init();

            return;
        }

        // Reapplies current scroll and selection before drawing, so button hit boxes match what is
        // shown.
        updateVillagerButtons();
        updateActionButtons();

        renderBlurredBackground(partialTick);

        // Dims the blurred world with a translucent black ARGB fill.
        guiGraphics.fill(
                0,
                0,
                this.width,
                this.height,
                0x88000000
        );

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        guiGraphics.fill(
                panelX,
                panelY,
                panelX + PANEL_WIDTH,
                panelY + PANEL_HEIGHT,
                0xFF202020
        );

        // Four 2-pixel strips form the border: top, bottom, left, right.
        guiGraphics.fill(
                panelX,
                panelY,
                panelX + PANEL_WIDTH,
                panelY + 2,
                0xFF707070
        );

        guiGraphics.fill(
                panelX,
                panelY + PANEL_HEIGHT - 2,
                panelX + PANEL_WIDTH,
                panelY + PANEL_HEIGHT,
                0xFF707070
        );

        guiGraphics.fill(
                panelX,
                panelY,
                panelX + 2,
                panelY + PANEL_HEIGHT,
                0xFF707070
        );

        guiGraphics.fill(
                panelX + PANEL_WIDTH - 2,
                panelY,
                panelX + PANEL_WIDTH,
                panelY + PANEL_HEIGHT,
                0xFF707070
        );

        guiGraphics.drawCenteredString(
                this.font,
                Component.literal("Villager Trade Board"),
                this.width / 2,
                panelY + 8,
                0xFFFFFF
        );

        // Rule under the title, inset 8 pixels on each side.
        guiGraphics.fill(
                panelX + 8,
                panelY + 28,
                panelX + PANEL_WIDTH - 8,
                panelY + 29,
                0xFF707070
        );

        // Divider between the list area, which ends at panelX+135, and the details column, whose
        // trade box begins at panelX+146.
        int separatorX = panelX + 140;

        guiGraphics.fill(
                separatorX,
                panelY + 34,
                separatorX + 1,
                panelY + 190,
                0xFF505050
        );

        // Dark background behind the villager buttons; mouseScrolled uses the same rectangle as
        // its hit area.
        guiGraphics.fill(
                panelX + 6,
                panelY + 34,
                panelX + 135,
                panelY + 190,
                0xFF181818
        );

        // Runs before the widget loop, so hoveredTradeItem is set before the tooltip check at the
        // end.
        renderSelectedVillager(
                guiGraphics,
                panelX,
                panelY,
                mouseX,
                mouseY
        );

        // Villager scroll bar at panelX+128 to panelX+133, right of the buttons and inside the
        // list background.
        renderScrollBar(
                guiGraphics,
                panelX + 128,
                panelY + 34,
                panelY + 190,
                villagerList.size(),
                VILLAGER_VISIBLE_COUNT,
                villagerScroll
        );

        // Widgets are drawn here instead of through super.render, after the panel fills so they
        // appear on top; hidden villager buttons are skipped.
        for (Renderable renderable : this.renderables) {

            if (renderable instanceof AbstractWidget widget
                    && !widget.visible) {
                continue;
            }

            renderable.render(
                    guiGraphics,
                    mouseX,
                    mouseY,
                    partialTick
            );
        }

        // Drawn last so the tooltip lies over the panel and every widget.
        if (!hoveredTradeItem.isEmpty()) {

            guiGraphics.renderTooltip(
                    this.font,
                    hoveredTradeItem,
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Draws the right-hand column: a prompt with no selection, an error line when the selected
     * villager has no client data, otherwise name, level, shortened UUID and up to three trade
     * rows starting at tradeScroll.
     */
    private void renderSelectedVillager(
            GuiGraphics guiGraphics,
            int panelX,
            int panelY,
            int mouseX,
            int mouseY
    ) {

        if (selectedVillager == null) {

            guiGraphics.drawString(
                    this.font,
                    Component.literal(
                            "Select a villager from the list."
                    ),
                    panelX + 150,
                    panelY + 45,
                    0xAAAAAA
            );

            return;
        }

        VillagerTradeData data = ClientVillagerDataManager
                .getVillager(selectedVillager);

        // Data can disappear after selection because init keeps selectedVillager across rebuilds.
        if (data == null) {

            guiGraphics.drawString(
                    this.font,
                    Component.literal("Villager data unavailable."),
                    panelX + 150,
                    panelY + 45,
                    0xFF5555
            );

            return;
        }

        int contentX = panelX + 150;

        guiGraphics.drawString(
                this.font,
                Component.literal(getVillagerDisplayName(data)),
                contentX,
                panelY + 38,
                0xFFFFFF
        );

        String levelText =
                "Level: " + data.getVillagerLevel();

        // Level 5 is the top villager level, so it gets a (Max) suffix.
        if (data.getVillagerLevel() >= 5) {
            levelText += " (Max)";
        }

        guiGraphics.drawString(
                this.font,
                Component.literal(levelText),
                contentX,
                panelY + 53,
                0xCCCCCC
        );

        guiGraphics.drawString(
                this.font,
                Component.literal(
                        "UUID: " + shortenUUID(selectedVillager)
                ),
                contentX,
                panelY + 68,
                0x888888
        );

        // The trade box spans 100 pixels; mouseScrolled tests a matching rectangle from panelX+146
        // to panelX+342.
        int tradeAreaTop = panelY + 88;
        int tradeAreaBottom = panelY + 188;

        guiGraphics.fill(
                contentX - 4,
                tradeAreaTop - 4,
                panelX + PANEL_WIDTH - 8,
                tradeAreaBottom,
                0xFF181818
        );

        // Listed villagers have trades, but a kept selection can lose them later, so this case
        // stays reachable.
        if (data.getTrades().isEmpty()) {

            guiGraphics.drawString(
                    this.font,
                    Component.literal("No trades available."),
                    contentX,
                    tradeAreaTop + 4,
                    0xAAAAAA
            );

            return;
        }

        // Clips item rows to the box, leaving out the 4-pixel strip above tradeAreaTop that the
        // background fill covers.
        guiGraphics.enableScissor(
                contentX - 4,
                tradeAreaTop,
                panelX + PANEL_WIDTH - 8,
                tradeAreaBottom
        );

        // Example: 5 trades with tradeScroll 2 draws trades 2, 3 and 4 at tradeAreaTop, +32 and
        // +64; the size check also stops early if tradeScroll points past a list that has since
        // shrunk.
        int firstTrade = tradeScroll;
        int tradeY = tradeAreaTop;

        for (
                int index = firstTrade;
                index < data.getTrades().size()
                        && index < firstTrade + TRADE_VISIBLE_COUNT;
                index++
        ) {

            TradeData trade = data.getTrades().get(index);

            renderTrade(
                    guiGraphics,
                    trade,
                    contentX,
                    tradeY,
                    mouseX,
                    mouseY
            );

            tradeY += TRADE_ROW_HEIGHT;
        }

        // Turned off before the scroll bar so the bar is not clipped.
        guiGraphics.disableScissor();

        // At panelX+337, 5 pixels wide, inside the trade box that ends at panelX+342.
        renderScrollBar(
                guiGraphics,
                panelX + PANEL_WIDTH - 13,
                tradeAreaTop,
                tradeAreaBottom,
                data.getTrades().size(),
                TRADE_VISIBLE_COUNT,
                tradeScroll
        );
    }

    /**
     * Lays out one row: first cost at x, optional second cost at x+24, an arrow at x+48 and the
     * result at x+65, each item 16 pixels square; empty stacks are skipped but the arrow is always
     * drawn.
     */
    private void renderTrade(
            GuiGraphics guiGraphics,
            TradeData trade,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {

        ItemStack costA = trade.getCostA();
        ItemStack costB = trade.getCostB();
        ItemStack result = trade.getResult();

        if (!costA.isEmpty()) {

            guiGraphics.renderItem(
                    costA,
                    x,
                    y
            );

            // Decorations overlay the stack count and durability bar on the item.
            guiGraphics.renderItemDecorations(
                    this.font,
                    costA,
                    x,
                    y
            );

            checkTradeItemHover(
                    costA,
                    x,
                    y,
                    mouseX,
                    mouseY
            );
        }

        if (!costB.isEmpty()) {

            int costBX = x + 24;

            guiGraphics.renderItem(
                    costB,
                    costBX,
                    y
            );

            guiGraphics.renderItemDecorations(
                    this.font,
                    costB,
                    costBX,
                    y
            );

            checkTradeItemHover(
                    costB,
                    costBX,
                    y,
                    mouseX,
                    mouseY
            );
        }

        guiGraphics.drawString(
                this.font,
                Component.literal("→"),
                x + 48,
                y + 4,
                0xFFFFFF
        );

        if (!result.isEmpty()) {

            int resultX = x + 65;

            guiGraphics.renderItem(
                    result,
                    resultX,
                    y
            );

            guiGraphics.renderItemDecorations(
                    this.font,
                    result,
                    resultX,
                    y
            );

            checkTradeItemHover(
                    result,
                    resultX,
                    y,
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Records the stack when the cursor lies in the item's 16x16 square with right and bottom
     * edges excluded, e.g. an item at x=200 matches mouseX 200 through 215; items in a row never
     * overlap, so at most one matches per row.
     */
    private void checkTradeItemHover(
            ItemStack stack,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {

        if (mouseX >= x
                && mouseX < x + 16
                && mouseY >= y
                && mouseY < y + 16) {

            hoveredTradeItem = stack;

            hoveredItemX = x;
            hoveredItemY = y;
        }
    }

    /**
     * The wheel over the villager list moves villagerScroll and over the trade box moves
     * tradeScroll, one entry per event; elsewhere the default handling applies.
     */
    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY
    ) {

        int panelX = this.width / 2 - PANEL_WIDTH / 2;
        int panelY = this.height / 2 - PANEL_HEIGHT / 2;

        int villagerLeft = panelX + 6;
        int villagerRight = panelX + 135;

        int villagerTop = panelY + 34;
        int villagerBottom = panelY + 190;

        if (mouseX >= villagerLeft
                && mouseX <= villagerRight
                && mouseY >= villagerTop
                && mouseY <= villagerBottom) {

            // Positive scrollY is scrolling up, which moves towards the start of the list.
            if (scrollY > 0) {
                villagerScroll--;
            } else if (scrollY < 0) {
                villagerScroll++;
            }

            // Clamped to 0 through getMaxVillagerScroll(), e.g. 10 villagers allow offsets 0 to 4.
            villagerScroll = Math.max(
                    0,
                    Math.min(
                            villagerScroll,
                            getMaxVillagerScroll()
                    )
            );

            // Repositions buttons now so clicks before the next frame hit the right entries.
            updateVillagerButtons();

            return true;
        }

        int tradeLeft = panelX + 146;
        int tradeRight = panelX + PANEL_WIDTH - 8;

        int tradeTop = panelY + 88;
        int tradeBottom = panelY + 188;

        if (mouseX >= tradeLeft
                && mouseX <= tradeRight
                && mouseY >= tradeTop
                && mouseY <= tradeBottom) {

            VillagerTradeData data =
                    selectedVillager == null
                            ? null
                            : ClientVillagerDataManager
                            .getVillager(selectedVillager);

            // With no selection or no data the wheel changes nothing here, yet the event is still
            // reported as handled.
            if (data != null) {

                if (scrollY > 0) {
                    tradeScroll--;
                } else if (scrollY < 0) {
                    tradeScroll++;
                }

                // Clamped to 0 through getMaxTradeScroll(data), e.g. 5 trades allow 0 to 2.
                tradeScroll = Math.max(
                        0,
                        Math.min(
                                tradeScroll,
                                getMaxTradeScroll(data)
                        )
                );
            }

            return true;
        }

        return super.mouseScrolled(
                mouseX,
                mouseY,
                scrollX,
                scrollY
        );
    }

    /**
     * Largest first-entry index that still fills all six slots; 0 when the list fits.
     */
    private int getMaxVillagerScroll() {

        return Math.max(
                0,
                villagerList.size()
                        - VILLAGER_VISIBLE_COUNT
        );
    }

    /**
     * Same rule for trade rows with three visible; 0 when there are three or fewer trades.
     */
    private int getMaxTradeScroll(
            VillagerTradeData data
    ) {

        return Math.max(
                0,
                data.getTrades().size()
                        - TRADE_VISIBLE_COUNT
        );
    }

    /**
     * Draws a track and a handle whose height is the visible share of the content and whose offset
     * is proportional to scroll.
     */
    private void renderScrollBar(
            GuiGraphics guiGraphics,
            int x,
            int top,
            int bottom,
            int contentCount,
            int visibleCount,
            int scroll
    ) {

        // Nothing to scroll; returning here also keeps maxScroll above zero for the division
        // below.
        if (contentCount <= visibleCount) {
            return;
        }

        int trackHeight = bottom - top;

        // Example for the villager list: track 156, 10 entries, 6 visible gives 156 * 6 / 10 = 93;
        // the handle never drops below 12 pixels.
        int handleHeight = Math.max(
                12,
                trackHeight * visibleCount / contentCount
        );

        int maxScroll = contentCount - visibleCount;
        int maxHandleTravel = trackHeight - handleHeight;

        // Continuing the example, maxScroll 4 and travel 63: scroll 2 puts the handle at top + 126
        // / 4 = top + 31 with integer division.
        int handleY = top + maxHandleTravel * scroll / maxScroll;

        guiGraphics.fill(
                x,
                top,
                x + 5,
                bottom,
                0xFF303030
        );

        guiGraphics.fill(
                x,
                handleY,
                x + 5,
                handleY + handleHeight,
                0xFF888888
        );

        // Lighter 1-pixel strip along the handle's left edge.
        guiGraphics.fill(
                x,
                handleY,
                x + 1,
                handleY + handleHeight,
                0xFFAAAAAA
        );
    }

    /**
     * Turns the profession's string form into a label by dropping everything up to the first
     * colon, replacing underscores with spaces and capitalising the first letter, e.g.
     * "minecraft:leather_worker" becomes "Leather worker"; null data gives "Unknown". It is also
     * the list's sort key.
     */
    private static String getProfessionName(
            VillagerTradeData data
    ) {

        if (data == null) {
            return "Unknown";
        }

        String name = data.getProfession().toString();

        if (name.contains(":")) {
            name = name.substring(
                    name.indexOf(':') + 1
            );
        }

        name = name.replace('_', ' ');

        if (!name.isEmpty()) {
            name = Character.toUpperCase(name.charAt(0))
                    + name.substring(1);
        }

        return name;
    }

    /**
     * Prefers a non-blank custom name and falls back to the profession label.
     */
    private static String getVillagerDisplayName(
            VillagerTradeData data
    ) {

        if (data == null) {
            return "Unknown";
        }

        String customName = data.getCustomName();

        if (customName != null
                && !customName.isBlank()) {

            return customName;
        }

        return getProfessionName(data);
    }

    /**
     * Filter shared by init and render: hides null data, villagers with no trades, and professions
     * whose string form is minecraft:none or minecraft:nitwit.
     */
    private static boolean shouldDisplayVillager(
            VillagerTradeData data
    ) {

        if (data == null) {
            return false;
        }

        if (data.getTrades().isEmpty()) {
            return false;
        }

        String profession =
                data.getProfession().toString();

        return !profession.equals("minecraft:none")
                && !profession.equals("minecraft:nitwit");
    }

    /**
     * Sends a trade request for the selected villager and closes every screen rather than
     * returning to parentScreen.
     */
    private void tradeSelectedVillager() {

        if (selectedVillager == null) {
            return;
        }

        PacketDistributor.sendToServer(
                new VillagerTradeRequestPayload(
                        selectedVillager
                )
        );

        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Same pattern with an info request payload; the board closes entirely.
     */
    private void locateSelectedVillager() {

        if (selectedVillager == null) {
            return;
        }

        PacketDistributor.sendToServer(
                new VillagerInfoRequestPayload(
                        selectedVillager
                )
        );

        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Keeps the first 8 characters, the first group of the standard 36-character UUID form.
     */
    private static String shortenUUID(UUID uuid) {

        String text = uuid.toString();

        return text.substring(0, 8) + "...";
    }

    /**
     * Returns to the screen that opened the board instead of closing all screens.
     */
    @Override
    public void onClose() {

        Minecraft.getInstance().setScreen(parentScreen);
    }

    /**
     * False keeps the game running while the board is open in single-player.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
