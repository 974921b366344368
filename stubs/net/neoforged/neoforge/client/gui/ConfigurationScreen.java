// Stand-in for NeoForge's ConfigurationScreen: a plain screen listing a mod's config values.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config values are drawn only as read-only text, and only integer ones; NeoForge's screen lets
 * the player open each config and edit its values.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " Configuration"));
        this.container = container;
        this.parent = parent;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        int y = 40;
        for (ModConfig config : container.getConfigs()) {
            guiGraphics.drawString(font, Component.literal(config.type() + " (" + config.fileName() + ")"), 40, y, 0xFFFF55);
            y += 14;
            if (config.spec() instanceof ModConfigSpec spec) {
                for (ModConfigSpec.IntValue value : spec.getValues()) {
                    guiGraphics.drawString(font, Component.literal(value.getPath() + " = " + value.get()), 50, y, 0xFFFFFF);
                    guiGraphics.drawString(font, Component.literal(value.getComment()), 60, y + 10, 0xAAAAAA);
                    y += 24;
                }
            }
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
