/*
 * Lets the player pick which enchantments, and at which levels, a requested item must carry,
 * editing the given RequestedItemData in place, so choices stay on it however the screen is
 * closed. init builds the search box and Done button, then loadEnchantments fills allEnchantments
 * from the level's enchantment registry and updateVisibleEnchantments narrows that list by the
 * search text. render and mouseClicked each compute the same panel, row and button geometry from
 * scrollOffset, so a layout change must be made in both. Done, Escape and onClose all return to
 * the parent screen.
 */
package com.jalnoro.aerotradesystem.client.screen;

import com.jalnoro.aerotradesystem.trade.RequestedItemData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public class RequestedEnchantmentSelectionScreen extends Screen {

    private static final int PANEL_WIDTH = 440;
    private static final int PANEL_HEIGHT = 250;

    private final Screen parent;
    private final RequestedItemData data;

    private EditBox searchBox;
    private Button doneButton;

    /**
     * allEnchantments is the filtered and sorted candidate list, rebuilt only by loadEnchantments;
     * visibleEnchantments is the search-matching subset in the same order, and row indices in
     * render and mouseClicked refer to it.
     */
    private final List<Holder<Enchantment>> allEnchantments = new ArrayList<>();
    private final List<Holder<Enchantment>> visibleEnchantments = new ArrayList<>();

    /**
     * Index in visibleEnchantments of the top drawn row, kept between 0 and max(0, size -
     * VISIBLE_ROWS).
     */
    private int scrollOffset = 0;
    /**
     * ROW_HEIGHT is the spacing between row tops, while ROW_HEIGHT_BACKGROUND is the filled and
     * clickable height, leaving a 3-pixel gap between rows.
     */
    private static final int ROW_HEIGHT = 27;
    private static final int ROW_HEIGHT_BACKGROUND = 24;
    private static final int VISIBLE_ROWS = 5;

    public RequestedEnchantmentSelectionScreen(Screen parent, RequestedItemData data) {
        super(Component.literal("Select Enchantments"));
        this.parent = parent;
        this.data = data;
    }

    @Override
    protected void init() {
        int panelLeft = this.width / 2 - PANEL_WIDTH / 2;
        int panelTop = this.height / 2 - PANEL_HEIGHT / 2;

        searchBox = new EditBox(this.font, panelLeft + 20, panelTop + 28, 400, 20, Component.literal("Search"));
        searchBox.setHint(Component.literal("Search enchantments..."));
        // The filter clamps the offset first, and the reset then puts the new result list at its
        // first match.
        searchBox.setResponder(value -> {
            updateVisibleEnchantments();
            scrollOffset = 0;
        });
        addRenderableWidget(searchBox);

        doneButton = Button.builder(Component.literal("Done"), btn -> closeScreen())
                .bounds(panelLeft + PANEL_WIDTH / 2 - 40, panelTop + PANEL_HEIGHT - 28, 80, 20)
                .build();
        addRenderableWidget(doneButton);

        // Runs after searchBox exists, because updateVisibleEnchantments reads its text.
        loadEnchantments();
        updateVisibleEnchantments();
    }

    private void loadEnchantments() {
        allEnchantments.clear();

        // Without a loaded level there is no registry access, so the list stays empty and no rows
        // are drawn.
        if (this.minecraft == null || this.minecraft.level == null) return;

        Registry<Enchantment> registry = this.minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);

        ItemStack preview = new ItemStack(data.getItem());

        // An enchanted book accepts every registered enchantment; any other item keeps only those
        // a fresh stack of it supports.
        for (Holder<Enchantment> holder : registry.holders().toList()) {
            if (preview.is(Items.ENCHANTED_BOOK)) {
                allEnchantments.add(holder);
            } else if (preview.supportsEnchantment(holder)) {
                allEnchantments.add(holder);
            }
        }

        // Sorting by display name makes the list order match the text the player reads.
        allEnchantments.sort(Comparator.comparing(holder -> holder.value().description().getString()));
    }

    private void updateVisibleEnchantments() {
        visibleEnchantments.clear();

        // The null check covers a call before init has built the box; matching is a
        // case-insensitive substring test, so "sharp" matches "Sharpness".
        String search = searchBox == null ? "" : searchBox.getValue().toLowerCase();
        for (Holder<Enchantment> holder : allEnchantments) {
            String name = holder.value().description().getString().toLowerCase();
            if (search.isEmpty() || name.contains(search)) {
                visibleEnchantments.add(holder);
            }
        }

        // Keeps the list from scrolling past its end when a filter shrinks it: with offset 7 and 6
        // matches, the maximum is 1, so the offset becomes 1.
        int maxScroll = Math.max(0, visibleEnchantments.size() - VISIBLE_ROWS);
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    private boolean isSelected(Holder<Enchantment> holder) {
        // A holder without a registry key cannot be stored by id, so it always counts as
        // unselected.
        ResourceLocation id = holder.unwrapKey().map(k -> k.location()).orElse(null);
        return id != null && data.hasEnchantment(id);
    }

    private void toggleEnchantment(Holder<Enchantment> holder) {
        ResourceLocation id = holder.unwrapKey().map(k -> k.location()).orElse(null);
        if (id == null) return;

        // A click toggles the enchantment; a newly added one starts at level 1.
        if (data.hasEnchantment(id)) {
            data.removeEnchantment(id);
        } else {
            data.setEnchantment(id, 1);
        }
    }

    private void changeLevel(Holder<Enchantment> holder, int delta) {
        ResourceLocation id = holder.unwrapKey().map(k -> k.location()).orElse(null);
        if (id == null || !data.hasEnchantment(id)) return;

        int current = data.getEnchantmentLevel(id);

        // Lowering level 1 removes the enchantment instead of storing 0, so a stored level is
        // never below 1.
        if (delta < 0 && current <= 1) {
            data.removeEnchantment(id);
            return;
        }

        int max = holder.value().getMaxLevel();
        // Clamped to 1..max level: an enchantment with max level 5 that is already at 5 stays at 5
        // after +1.
        int next = Math.max(1, Math.min(max, current + delta));
        data.setEnchantment(id, next);
    }

    private void closeScreen() {
        this.minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        closeScreen();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBlurredBackground(partialTick);
        // A translucent black layer over the blurred world dims it behind the panel.
        graphics.fill(0, 0, this.width, this.height, 0x88000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelLeft = this.width / 2 - PANEL_WIDTH / 2;
        int panelTop = this.height / 2 - PANEL_HEIGHT / 2;

        // render never calls super.render, so the background is drawn here and the widgets are
        // drawn by the loop at the end.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xFF303030);
        graphics.renderOutline(panelLeft, panelTop, PANEL_WIDTH, PANEL_HEIGHT, 0xFFFFFFFF);

        graphics.drawCenteredString(this.font, Component.literal("Select Enchantments"), this.width / 2, panelTop + 7, 0xFFFFFFFF);

        // Counts every required enchantment in the data, including any hidden by the search
        // filter.
        String selectedSummary = data.getRequiredEnchantments().size() + " selected";
        graphics.drawCenteredString(this.font, Component.literal(selectedSummary), this.width / 2, panelTop + 53, 0xFFAAAAAA);

        // Must match listTop in mouseClicked, or clicks would hit the wrong rows.
        int listTop = panelTop + 67;

        // Draws at most VISIBLE_ROWS rows starting at scrollOffset and stops early when the list
        // runs out.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int dataIndex = scrollOffset + i;
            if (dataIndex >= visibleEnchantments.size()) break;
            Holder<Enchantment> holder = visibleEnchantments.get(dataIndex);

            int rowTop = listTop + i * ROW_HEIGHT;
            boolean selected = isSelected(holder);

            int bgColor = selected ? 0xFF354D35 : 0xFF181818;
            graphics.fill(panelLeft + 20, rowTop, panelLeft + PANEL_WIDTH - 20, rowTop + ROW_HEIGHT_BACKGROUND, bgColor);

            String name = holder.value().description().getString();
            graphics.drawString(this.font, Component.literal(name), panelLeft + 42, rowTop + 8, 0xFFFFFFFF);

            if (selected) {
                graphics.drawString(this.font, Component.literal("\u2713"), panelLeft + 26, rowTop + 8, 0xFF55FF55);

                // isSelected returned true, so this key is known to be present.
                var optionalKey = holder.unwrapKey();
                ResourceLocation id = optionalKey.get().location();
                int level = data.getEnchantmentLevel(id);

                // Levels 1 to 10 show as Roman numerals, any other level as digits.
                String roman = "Level " + toRomanNumeral(level);
                graphics.drawString(this.font, Component.literal(roman), panelLeft + 225, rowTop + 8, 0xFFCCCCCC);

                // The minus and plus box positions must match the hit boxes in mouseClicked.
                int minusLeft = panelLeft + 285;
                graphics.fill(minusLeft, rowTop + 2, minusLeft + 30, rowTop + 22, 0xFF404040);
                graphics.renderOutline(minusLeft, rowTop + 2, 30, 20, 0xFF777777);
                graphics.drawCenteredString(this.font, Component.literal("\u2212"), minusLeft + 15, rowTop + 6, 0xFFFFFFFF);

                int plusLeft = panelLeft + 320;
                graphics.fill(plusLeft, rowTop + 2, plusLeft + 30, rowTop + 22, 0xFF404040);
                graphics.renderOutline(plusLeft, rowTop + 2, 30, 20, 0xFF777777);
                graphics.drawCenteredString(this.font, Component.literal("+"), plusLeft + 15, rowTop + 6, 0xFFFFFFFF);
            }
        }

        // The up arrow shows when rows lie above the view, and the down arrow when the offset is
        // below its maximum.
        if (scrollOffset > 0) {
            graphics.drawCenteredString(this.font, Component.literal("\u25B2"), panelLeft + PANEL_WIDTH - 30, listTop - 10, 0xFFFFFFFF);
        }
        if (scrollOffset < Math.max(0, visibleEnchantments.size() - VISIBLE_ROWS)) {
            graphics.drawCenteredString(this.font, Component.literal("\u25BC"), panelLeft + PANEL_WIDTH - 30, listTop + VISIBLE_ROWS * ROW_HEIGHT, 0xFFFFFFFF);
        }

        // Widgets are drawn last so they sit above the panel fill.
        for (GuiEventListener listener : this.children()) {
            if (listener instanceof Renderable renderable) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int panelLeft = this.width / 2 - PANEL_WIDTH / 2;
        int panelTop = this.height / 2 - PANEL_HEIGHT / 2;
        int listTop = panelTop + 67;

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int dataIndex = scrollOffset + i;
            if (dataIndex >= visibleEnchantments.size()) break;
            Holder<Enchantment> holder = visibleEnchantments.get(dataIndex);
            int rowTop = listTop + i * ROW_HEIGHT;

            // The name area runs from panelLeft + 20 to panelLeft + 280 and stops before the minus
            // box at 285, so a click on a level button never also toggles the row.
            if (mouseX >= panelLeft + 20 && mouseX < panelLeft + PANEL_WIDTH - 160 &&
                    mouseY >= rowTop && mouseY < rowTop + ROW_HEIGHT_BACKGROUND) {
                toggleEnchantment(holder);
                return true;
            }

            if (isSelected(holder)) {
                int minusLeft = panelLeft + 285;
                if (mouseX >= minusLeft && mouseX < minusLeft + 30 &&
                        mouseY >= rowTop + 2 && mouseY < rowTop + 22) {
                    changeLevel(holder, -1);
                    return true;
                }

                int plusLeft = panelLeft + 320;
                if (mouseX >= plusLeft && mouseX < plusLeft + 30 &&
                        mouseY >= rowTop + 2 && mouseY < rowTop + 22) {
                    changeLevel(holder, 1);
                    return true;
                }
            }
        }

        // Clicks outside the rows go to the search box and Done button.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, visibleEnchantments.size() - VISIBLE_ROWS);
        // A positive scrollY (wheel up) moves up one row, a negative one moves down, and the event
        // is always consumed.
        if (scrollY > 0) scrollOffset = Math.max(0, scrollOffset - 1);
        else if (scrollY < 0) scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        return true;
    }

    /**
     * Lookup table for levels 1 to 10; a level outside that range falls back to plain digits.
     */
    private String toRomanNumeral(int number) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        if (number < 1 || number > numerals.length) return String.valueOf(number);
        return numerals[number - 1];
    }
}
