/*
 * Shows a client screen where the player picks one item from the whole item registry, laid out as
 * a scrollable grid of 12 columns by 5 rows and narrowed by a case-insensitive name search. init
 * fills a sorted master list and copies it into the visible list. The search box rebuilds the
 * visible list and resets scrolling. render and mouseClicked turn grid positions into list indices
 * with the same layout arithmetic, so the two must change together. Clicking a slot opens
 * RequestedItemOptionsScreen with the parent screen and slot number, while Cancel or Escape return
 * to the parent screen.
 */
package com.jalnoro.aerotradesystem.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RequestedItemSelectionScreen extends Screen {
    
    /**
     * Kept so that both cancelling and selecting can hand control back to, or forward with, the
     * screen that opened this one.
     */
    private final PlayerTradeCreateScreen parentScreen;
    /**
     * Only passed through to the options screen; nothing here reads it otherwise.
     */
    private final int requestingSlot;
    
    private EditBox searchBox;
    private Button cancelButton;
    
    /**
     * allItems holds every selectable item in name order, and visibleItems is the filtered subset
     * that drawing and clicking both index into.
     */
    private final List<Item> allItems = new ArrayList<>();
    private final List<Item> visibleItems = new ArrayList<>();
    
    /**
     * Counted in rows, not items: the first visible index is scrollOffset times ITEM_COLUMNS.
     */
    private int scrollOffset = 0;
    private static final int ITEM_COLUMNS = 12;
    private static final int ITEM_SLOT_SIZE = 30;
    private static final int VISIBLE_ROWS = 5;
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 260;
    private static final int SCROLL_INDICATOR_X_OFFSET = PANEL_WIDTH - 25;
    private static final int SCROLL_INDICATOR_SIZE = 8;
    
    public RequestedItemSelectionScreen(PlayerTradeCreateScreen parentScreen, int requestingSlot) {
        super(Component.literal("Select Requested Item"));
        this.parentScreen = parentScreen;
        this.requestingSlot = requestingSlot;
    }
    
    @Override
    protected void init() {
        // init can run more than once on the same screen object, so the list is cleared first to
        // avoid duplicate entries.
        allItems.clear();
        
        // Collect all items from registry
        for (Item item : BuiltInRegistries.ITEM) {
            // Skips items whose default stack is empty, such as air, so the grid never shows blank
            // slots.
            if (item == null || new ItemStack(item).isEmpty()) {
                continue;
            }
            
            allItems.add(item);
        }
        
        // Sort items by name
        allItems.sort((first, second) -> new ItemStack(first).getHoverName().getString().compareToIgnoreCase(
            new ItemStack(second).getHoverName().getString()));
        
        // Starts unfiltered, because the newly built search box is empty.
        visibleItems.clear();
        visibleItems.addAll(allItems);

        // Search box
        searchBox = new EditBox(font, width / 2 - 150, height / 2 - 100, 300, 20, Component.literal("Search"));
        searchBox.setHint(Component.literal("Search items..."));
        // The responder fires on every text change, so filtering is live.
        searchBox.setResponder(text -> updateSearchResults());
        addRenderableWidget(searchBox);
        
        // Cancel button
        cancelButton = Button.builder(Component.literal("Cancel"), button -> closeSelector())
                .bounds(width / 2 - 40, height / 2 + 105, 80, 20)
                .build();
        addRenderableWidget(cancelButton);
    }
    
    private void updateSearchResults() {
        // Both the key and each name are lowercased, so "  Iron " becomes "iron" and matches "Iron
        // Ingot" as a substring.
        String searchKey = searchBox.getValue().trim().toLowerCase();
        visibleItems.clear();
        
        if (searchKey.isEmpty()) {
            visibleItems.addAll(allItems);
        } else {
            for (Item item : allItems) {
                ItemStack stack = new ItemStack(item);
                String itemName = stack.getHoverName().getString().toLowerCase();
                
                if (itemName.contains(searchKey)) {
                    visibleItems.add(item);
                }
            }
        }
        
        // Returns to the top so that a shorter result list never leaves the offset past its last
        // row.
        scrollOffset = 0;
    }

    private int getTotalRows() {
        // Ceiling division: 25 items give (25 + 11) / 12 = 3 rows, and 0 items give 0.
        return (visibleItems.size() + ITEM_COLUMNS - 1) / ITEM_COLUMNS;
    }

    private int getMaxScroll() {
        // Example: 100 items make 9 rows, so with 5 rows visible the offset can reach 4.
        return Math.max(0, getTotalRows() - VISIBLE_ROWS);
    }

    private void clampScrollOffset() {
        // Keeps the offset within 0 to getMaxScroll after wheel steps or list changes.
        scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScroll()));
    }

    private boolean isScrollable() {
        return getTotalRows() > VISIBLE_ROWS;
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: backdrop, then panel, grid and arrows, then widgets last so they
        // sit on top.
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        
        int panelX = width / 2 - PANEL_WIDTH / 2;
        int panelY = height / 2 - PANEL_HEIGHT / 2;
        
        // Draw main panel
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF202020);
        // These four 1-pixel fills draw the panel border over the dark fill.
        guiGraphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + 1, 0xFF707070);
        guiGraphics.fill(panelX, panelY + PANEL_HEIGHT - 1, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX, panelY, panelX + 1, panelY + PANEL_HEIGHT, 0xFF707070);
        guiGraphics.fill(panelX + PANEL_WIDTH - 1, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xFF707070);
        
        // Title
        guiGraphics.drawCenteredString(font, Component.literal("Select Requested Item"), 
            width / 2, panelY + 10, 0xFFFFFF);
        
        renderItemList(guiGraphics, panelX, panelY, mouseX, mouseY);
        renderScrollIndicators(guiGraphics, panelX, panelY);
        
        // Render widgets
        for (GuiEventListener widget : children()) {
            // Only children that can render are drawn, after the item grid.
            if (widget instanceof Renderable renderable) {
                renderable.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }
    
    private void renderItemList(GuiGraphics guiGraphics, int panelX, int panelY, int mouseX, int mouseY) {
        // These offsets must match the ones in mouseClicked, or clicks will land on the wrong
        // slot.
        int itemStartX = panelX + 20;
        int itemStartY = panelY + 68;
        
        int startIndex = scrollOffset * ITEM_COLUMNS;
        
        // Draws at most 60 slots and stops early when the filtered list runs out.
        for (int i = 0; i < ITEM_COLUMNS * VISIBLE_ROWS; i++) {
            int itemIndex = startIndex + i;
            if (itemIndex >= visibleItems.size()) {
                break;
            }
            
            // Example: i = 13 gives column 1 and row 1, so the slot sits 30 pixels right of and 30
            // pixels below the grid origin.
            int col = i % ITEM_COLUMNS;
            int row = i / ITEM_COLUMNS;
            int x = itemStartX + col * ITEM_SLOT_SIZE;
            int y = itemStartY + row * ITEM_SLOT_SIZE;
            
            Item item = visibleItems.get(itemIndex);
            ItemStack stack = new ItemStack(item);
            
            // Draw slot background
            guiGraphics.fill(x, y, x + 26, y + 26, 0xFF181818);
            // Each 26-pixel slot within a 30-pixel pitch leaves a 4-pixel gap; light top and left
            // edges with dark bottom and right edges give a sunken look.
            guiGraphics.fill(x, y, x + 26, y + 1, 0xFF404040);
            guiGraphics.fill(x, y + 25, x + 26, y + 26, 0xFF202020);
            guiGraphics.fill(x, y, x + 1, y + 26, 0xFF404040);
            guiGraphics.fill(x + 25, y, x + 26, y + 26, 0xFF202020);
            
            // Draw item
            guiGraphics.renderItem(stack, x + 5, y + 5);
            
            // Hover effect and tooltip
            if (mouseX >= x && mouseX < x + 26 && mouseY >= y && mouseY < y + 26) {
                // A translucent white overlay marks the hovered slot before its tooltip is drawn.
                guiGraphics.fill(x, y, x + 26, y + 26, 0x44FFFFFF);
                guiGraphics.renderTooltip(font, stack, mouseX, mouseY);
            }
        }
    }

    private void renderScrollIndicators(GuiGraphics guiGraphics, int panelX, int panelY) {
        // With 5 or fewer rows nothing can scroll, so no arrows are drawn.
        if (!isScrollable()) {
            return;
        }

        // Clamped every frame as well, so a stale offset is corrected before arrows are chosen.
        clampScrollOffset();

        int arrowX = panelX + SCROLL_INDICATOR_X_OFFSET;
        int listTopY = panelY + 68;
        // Five rows of 30 pixels make the list 150 pixels tall, and the arrows sit 2 pixels inside
        // its top and bottom.
        int listBottomY = listTopY + (VISIBLE_ROWS * ITEM_SLOT_SIZE);
        int topArrowY = listTopY + 2;
        int bottomArrowY = listBottomY - SCROLL_INDICATOR_SIZE - 2;

        // The up arrow appears only when rows are hidden above, and the down arrow only when rows
        // remain below.
        if (scrollOffset > 0) {
            drawScrollArrow(guiGraphics, arrowX, topArrowY, true);
        }

        if (scrollOffset < getMaxScroll()) {
            drawScrollArrow(guiGraphics, arrowX, bottomArrowY, false);
        }
    }

    private void drawScrollArrow(GuiGraphics guiGraphics, int arrowX, int arrowY, boolean upward) {
        // With size 8, half is 4, so the dark backdrop spans 14 pixels across and runs from 2
        // above to 7 below arrowY.
        int half = SCROLL_INDICATOR_SIZE / 2;
        guiGraphics.fill(
            arrowX - half - 3,
            arrowY - 2,
            arrowX + half + 3,
            arrowY + half + 3,
            0xAA101010
        );

        if (upward) {
            // Row widths 1 to 4 give spans of 3, 5, 7 and 9 pixels, widening downward into an
            // upward point.
            for (int row = 0; row < half; row++) {
                // This local width hides the screen's width field inside the loop.
                int width = row + 1;
                guiGraphics.fill(
                    arrowX - width,
                    arrowY + row,
                    arrowX + width + 1,
                    arrowY + row + 1,
                    0xFFFFFFFF
                );
            }
        } else {
            // Widths run 4 down to 1, giving spans of 9, 7, 5 and 3 pixels, which point downward.
            for (int row = 0; row < half; row++) {
                int width = half - row;
                guiGraphics.fill(
                    arrowX - width,
                    arrowY + row,
                    arrowX + width + 1,
                    arrowY + row + 1,
                    0xFFFFFFFF
                );
            }
        }
    }
    
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Blurs the world, then dims it with a half-transparent black layer.
        renderBlurredBackground(partialTick);
        guiGraphics.fill(0, 0, width, height, 0x88000000);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects an item.
        if (button == 0) {
            int panelX = width / 2 - PANEL_WIDTH / 2;
            int panelY = height / 2 - PANEL_HEIGHT / 2;
            int itemStartX = panelX + 20;
            int itemStartY = panelY + 68;
            
            // Repeats the slot mapping from renderItemList so that a click hits the same item that
            // was drawn.
            int startIndex = scrollOffset * ITEM_COLUMNS;
            
            for (int i = 0; i < ITEM_COLUMNS * VISIBLE_ROWS; i++) {
                int itemIndex = startIndex + i;
                if (itemIndex >= visibleItems.size()) {
                    break;
                }
                
                int col = i % ITEM_COLUMNS;
                int row = i / ITEM_COLUMNS;
                int x = itemStartX + col * ITEM_SLOT_SIZE;
                int y = itemStartY + row * ITEM_SLOT_SIZE;
                
                if (mouseX >= x && mouseX < x + 26 && mouseY >= y && mouseY < y + 26) {
                    Item selectedItem = visibleItems.get(itemIndex);
                    selectItem(selectedItem);
                    return true;
                }
            }
        }
        
        // Clicks outside the grid, such as on the search box or Cancel, go to the widgets through
        // the superclass.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    /**
     * Replaces this screen with the options dialog and carries the parent and slot along.
     */
    private void selectItem(Item item) {
        // Open the item options dialog
        minecraft.setScreen(new RequestedItemOptionsScreen(parentScreen, requestingSlot, item));
        
    }
    
    private void closeSelector() {
        // Return to parent screen
        minecraft.setScreen(parentScreen);
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Handled here so that Escape returns to the parent screen, and returning true keeps the
        // superclass from handling it as well.
        if (keyCode == 256) { // ESC
            closeSelector();
            return true;
        }
        
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The event is consumed even when there is nothing to scroll.
        if (!isScrollable()) {
            return true;
        }

        // Each wheel event moves exactly one row, whatever its magnitude; a positive value scrolls
        // up.
        if (scrollY > 0) {
            scrollOffset--;
        } else if (scrollY < 0) {
            scrollOffset++;
        }

        clampScrollOffset();
        return true;
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false means the game is not paused while this screen is open.
        return false;
    }
    
}
