// Stand-in for Minecraft's GuiGraphics: draws into a java.awt image (twice the GUI size) and keeps
// the text, items and tooltip it drew, so a frame can be read as well as looked at.
package net.minecraft.client.gui;

import com.mojang.logging.LogUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.slf4j.Logger;

public class GuiGraphics {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int SCALE = 2;
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();

    private final Minecraft minecraft;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<DrawnText> drawnText = new ArrayList<>();
    private final List<ItemStack> drawnItems = new ArrayList<>();
    private List<Component> tooltip = List.of();
    private int tooltipX;
    private int tooltipY;
    private int offsetX;
    private int offsetY;
    private Rectangle scissor;

    public GuiGraphics(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setColor(Color.BLACK);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.scale(SCALE, SCALE);
        graphics.setFont(Font.AWT_FONT);
    }

    public BufferedImage image() {
        return image;
    }

    /** Text drawn this frame where it can be seen, at its place on the screen. */
    public List<DrawnText> drawnText() {
        return drawnText;
    }

    public List<ItemStack> drawnItems() {
        return drawnItems;
    }

    public List<Component> tooltip() {
        return tooltip;
    }

    public void saveAsPng(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
        offsetX += x;
        offsetY += y;
    }

    private boolean isVisible(int x, int y) {
        return scissor == null || scissor.contains(x + offsetX, y + offsetY);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Each call here replaces the current scissor and disableScissor drops it, while the game
        // keeps a stack in which nested scissors intersect and disabling restores the outer one.
        scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        graphics.setClip(x1 - offsetX, y1 - offsetY, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        scissor = null;
        graphics.setClip(null);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        Integer styleColor = text instanceof MutableComponent mutable ? mutable.getColor() : null;
        int argb = styleColor != null ? styleColor : color;
        // As in the game, a colour given without alpha is drawn opaque
        if ((argb & 0xFF000000) == 0) {
            argb |= 0xFF000000;
        }
        String string = text.getString();
        if (isVisible(x, y)) {
            drawnText.add(new DrawnText(string, x + offsetX, y + offsetY));
        }
        graphics.setColor(new Color(argb, true));
        // No drop shadow is drawn here, though the game's drawString with these arguments draws
        // one.
        graphics.drawString(string, x, y + 7);
        return x + font.width(string);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        if (isVisible(x, y)) {
            drawnItems.add(stack);
        }
        String name = stack.getItem().getName();
        // The item is shown as a square tinted by its name's hash with the name's first letter,
        // where the game renders the item's model.
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255.0F, 0.45F, 0.75F));
        graphics.fillRect(x + 1, y + 1, 14, 14);
        graphics.setColor(Color.WHITE);
        graphics.drawString(name.substring(0, 1), x + 5, y + 11);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, Component.literal(count), x + 17 - font.width(count), y + 9, 0xFFFFFF);
        }
        if (stack.isDamaged()) {
            int maxDamage = stack.getItem().getMaxDamage();
            // With max damage 100 and damage 50, the bar here is 13*50/100 = 6 pixels wide and a
            // fixed green; the game rounds to 7 and shifts the colour from green to red as damage
            // grows.
            int remaining = 13 * (maxDamage - stack.getDamageValue()) / maxDamage;
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + remaining, y + 14, 0xFF40C040);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        renderTooltip(font, stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                TooltipFlag.Default.NORMAL), Optional.empty(), x, y);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        // As in the game, the tooltip is drawn over everything once the frame is done
        tooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    public void renderDeferredTooltip() {
        if (tooltip.isEmpty()) {
            return;
        }
        disableScissor();
        translate(-offsetX, -offsetY);
        int width = tooltip.stream().mapToInt(minecraft.font::width).max().orElse(0);
        // The tooltip always sits 12 right and 12 up from the point here, whereas the game's
        // positioner moves a tooltip that would leave the screen.
        int x = tooltipX + 12;
        int y = tooltipY - 12;
        fill(x - 3, y - 3, x + width + 3, y + tooltip.size() * 10 + 1, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, tooltip.size() * 10 + 4, 0x505000FF);
        for (Component line : tooltip) {
            Integer styleColor = line instanceof MutableComponent mutable ? mutable.getColor() : null;
            graphics.setColor(new Color(styleColor == null ? 0xFFFFFFFF : styleColor | 0xFF000000, true));
            graphics.drawString(line.getString(), x, y + 7);
            y += 10;
        }
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        Optional<BufferedImage> loaded = TEXTURES.computeIfAbsent(texture, GuiGraphics::loadTexture);
        if (loaded.isEmpty()) {
            // The game's missing texture: magenta and black squares
            fill(x, y, x + width, y + height, 0xFF000000);
            fill(x, y, x + width / 2, y + height / 2, 0xFFF800F8);
            fill(x + width / 2, y + height / 2, x + width, y + height, 0xFFF800F8);
            return;
        }
        BufferedImage source = loaded.get();
        float scaleX = (float) source.getWidth() / textureWidth;
        float scaleY = (float) source.getHeight() / textureHeight;
        graphics.drawImage(source, x, y, x + width, y + height, (int) (u * scaleX), (int) (v * scaleY),
                (int) ((u + width) * scaleX), (int) ((v + height) * scaleY), null);
    }

    private static Optional<BufferedImage> loadTexture(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream stream = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            if (stream != null) {
                return Optional.of(ImageIO.read(stream));
            }
        } catch (IOException exception) {
            LOGGER.error("Could not read texture {}", texture, exception);
        }
        LOGGER.error("Missing texture {}", texture);
        return Optional.empty();
    }

    public record DrawnText(String text, int x, int y) {
    }
}
