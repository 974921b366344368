// Stand-in for Minecraft's EditBox: a one-line text field that types at its end, filters and reports changes.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;

    private final Font font;
    private String value = "";
    private Predicate<String> filter = value -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        if (filter.test(newValue)) {
            value = newValue.length() > MAX_LENGTH ? newValue.substring(0, MAX_LENGTH) : newValue;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !active || !isFocused()) {
            return false;
        }
        // Characters always go at the end here, with no cursor, no selection and no check for
        // allowed chat characters, all of which the game's EditBox has.
        if (value.length() < MAX_LENGTH) {
            setValue(value + codePoint);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace
        if (keyCode != 259 || !visible || !active || !isFocused()) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, x + 4, textY, 0x707070);
        } else {
            guiGraphics.drawString(font, Component.literal(value + (isFocused() ? "_" : "")), x + 4, textY, 0xE0E0E0);
        }
    }
}
