// Stand-in for Minecraft's Checkbox: a box that toggles when pressed, with its label beside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private static final int BOX_SIZE = 17;

    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected) {
        super(x, y, BOX_SIZE + 4 + font.width(message), BOX_SIZE, message);
        this.selected = selected;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    /**
     * Only flips the flag; Minecraft's Checkbox also calls an onValueChange listener set on its
     * builder.
     */
    @Override
    public void onPress() {
        selected = !selected;
    }

    /**
     * Fills plain squares where Minecraft draws checkbox sprites.
     */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x, y, x + BOX_SIZE, y + BOX_SIZE, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x + 1, y + 1, x + BOX_SIZE - 1, y + BOX_SIZE - 1, 0xFF000000);
        if (selected) {
            guiGraphics.fill(x + 4, y + 4, x + BOX_SIZE - 4, y + BOX_SIZE - 4, 0xFFFFFFFF);
        }
        guiGraphics.drawString(Minecraft.getInstance().font, getMessage(), x + BOX_SIZE + 4, y + 4, 0xE0E0E0);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;

        private Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected);
        }
    }
}
