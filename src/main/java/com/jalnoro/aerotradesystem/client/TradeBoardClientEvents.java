/*
 * Adds two icon buttons to the player inventory screen, one opening the villager trade board and
 * one opening the player trade board, and registers the trade creation screen for its menu type.
 * The buttons are rebuilt on each inventory init, kept in static fields, and moved before each
 * frame to match the screen's current corner. A tick handler sends one inbox request per
 * connection, and the player board button shows a badge whenever the inbox cache holds entries.
 */
package com.jalnoro.aerotradesystem.client;

import com.jalnoro.aerotradesystem.client.screen.PlayerTradeBoardScreen;
import com.jalnoro.aerotradesystem.client.screen.PlayerTradeCreateScreen;
import com.jalnoro.aerotradesystem.client.screen.VillagerTradeBoardScreen;
import com.jalnoro.aerotradesystem.menu.PlayerTradeMenuTypes;
import com.jalnoro.aerotradesystem.network.payload.TradePackets.TradeInboxRequestPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(
        modid = "aerotradesystem",
        value = Dist.CLIENT
)
public class TradeBoardClientEvents {
    /**
     * Hold the buttons from the most recent inventory init so the render handler can move them;
     * they stay null until the inventory has been opened once.
     */
    private static TradeBoardIconButton villagerTradeBoardButton;
    private static TradeBoardIconButton playerTradeBoardButton;
    /**
     * Set after the inbox request is sent, and cleared whenever there is no player, level or
     * connection.
     */
    private static boolean inboxSyncRequested = false;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen()
                instanceof InventoryScreen inventoryScreen)) {
            return;
        }

        // New buttons are created on each init, because a re-init such as a window resize clears
        // the screen's widgets; each press opens a board with the inventory screen as its parent.
        villagerTradeBoardButton =
                new TradeBoardIconButton(
                        Component.literal("Villager Trade Board"),
                        new ItemStack(Items.EMERALD),
                        false,
                        button ->
                                inventoryScreen.getMinecraft().setScreen(
                                        new VillagerTradeBoardScreen(
                                                inventoryScreen
                                        )
                                )
                );

        // Only this button passes true, so only it shows the inbox badge.
        playerTradeBoardButton =
                new TradeBoardIconButton(
                        Component.literal("Player Trade Board"),
                        new ItemStack(Items.PLAYER_HEAD),
                        true,
                        button ->
                                inventoryScreen.getMinecraft().setScreen(
                                        new PlayerTradeBoardScreen(
                                                inventoryScreen
                                        )
                                )
                );

        // addListener adds each button to the screen's widgets so it is drawn and receives clicks.
        event.addListener(villagerTradeBoardButton);
        event.addListener(playerTradeBoardButton);

        updateTradeBoardButtonPositions(inventoryScreen);
    }

    @SubscribeEvent
    public static void onInventoryRender(
            ScreenEvent.Render.Pre event
    ) {
        if (!(event.getScreen()
                instanceof InventoryScreen inventoryScreen)) {
            return;
        }

        if (
                villagerTradeBoardButton == null
                        || playerTradeBoardButton == null
        ) {
            return;
        }

        // Repositioning every frame keeps the buttons in place even if the screen's left or top
        // edge moves after init.
        updateTradeBoardButtonPositions(inventoryScreen);
    }

    @SubscribeEvent
    public static void onClientTick(
            ClientTickEvent.Post event
    ) {
        Minecraft minecraft = Minecraft.getInstance();

        // Reset while disconnected so the inbox is requested once per connection
        if (
                minecraft.player == null
                        || minecraft.level == null
                        || minecraft.getConnection() == null
        ) {
            inboxSyncRequested = false;
            return;
        }

        // On a fresh connection the flag is false, so the first tick with a player, level and
        // connection sends one request; later ticks send nothing until a disconnect resets the
        // flag.
        if (!inboxSyncRequested) {
            PacketDistributor.sendToServer(
                    new TradeInboxRequestPayload()
            );

            inboxSyncRequested = true;
        }
    }

    /**
     * Places both 20x18 buttons on one row, 61 px below the screen's top edge; with guiLeft 100
     * and guiTop 50, the villager button sits at (226, 111) and the player button at (248, 111),
     * leaving a 2 px gap between them.
     */
    private static void updateTradeBoardButtonPositions(InventoryScreen inventoryScreen) {
        int guiLeft = inventoryScreen.getGuiLeft();
        int guiTop = inventoryScreen.getGuiTop();

        int buttonWidth = 20;
        int buttonHeight = 18;
        int buttonY = guiTop + 61;

        int villagerButtonX = guiLeft + 126;
        int playerButtonX = guiLeft + 148;

        villagerTradeBoardButton.setRectangle(
                buttonWidth,
                buttonHeight,
                villagerButtonX,
                buttonY
        );

        playerTradeBoardButton.setRectangle(
                buttonWidth,
                buttonHeight,
                playerButtonX,
                buttonY
        );
    }

    @SubscribeEvent
    public static void registerScreens(
            RegisterMenuScreensEvent event
    ) {
        // Binds the trade creation menu type to its screen, so opening that menu on the client
        // builds a PlayerTradeCreateScreen.
        event.register(
                PlayerTradeMenuTypes
                        .PLAYER_TRADE_CREATE_MENU
                        .get(),

                PlayerTradeCreateScreen::new
        );
    }

    private static final ResourceLocation BUTTON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "aerotradesystem",
                    "textures/gui/trade_board_button.png"
            );

    private static final ResourceLocation BUTTON_HOVER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "aerotradesystem",
                    "textures/gui/trade_board_button_hover.png"
            );

    private static final ResourceLocation TRADE_NOTIFICATION_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "aerotradesystem",
                    "textures/gui/trade_notification.png"
            );

    /**
     * A button with no text label that draws a background texture, an item icon and an optional
     * badge, and shows its label only as a tooltip.
     */
    private static class TradeBoardIconButton extends Button {
        private final ItemStack icon;
        private final boolean showInboxNotification;

        private TradeBoardIconButton(
                Component tooltipText,
                ItemStack icon,
                boolean showInboxNotification,
                OnPress onPress
        ) {
            // Starts at 0, 0 with the 20x18 size used later; updateTradeBoardButtonPositions sets
            // the real position.
            super(
                    0,
                    0,
                    20,
                    18,
                    Component.empty(),
                    onPress,
                    DEFAULT_NARRATION
            );

            this.icon = icon;
            this.showInboxNotification = showInboxNotification;

            this.setTooltip(
                    Tooltip.create(tooltipText)
            );
        }

        @Override
        protected void renderWidget(
                GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick
        ) {
            ResourceLocation texture = this.isHoveredOrFocused() ? BUTTON_HOVER_TEXTURE : BUTTON_TEXTURE;

            // The texture size is given as the widget size, so the full image is mapped onto the
            // button's area.
            guiGraphics.blit(
                    texture,
                    this.getX(),
                    this.getY(),
                    0.0F,
                    0.0F,
                    this.getWidth(),
                    this.getHeight(),
                    this.getWidth(),
                    this.getHeight()
            );

            // A 16x16 item drawn at offset (2, 1) leaves 2 px on each side and 1 px above and
            // below inside the 20x18 button.
            guiGraphics.renderItem(
                    icon,
                    this.getX() + 2,
                    this.getY() + 1
            );

            // The 8x8 badge sits at the top-right corner, 2 px above the button; with a width of
            // 20 it starts at x + 12.
            if (showInboxNotification && ClientTradeInboxManager.hasEntries()) {
                guiGraphics.blit(
                        TRADE_NOTIFICATION_TEXTURE,
                        this.getX() + this.getWidth() - 8,
                        this.getY() - 2,
                        0.0F,
                        0.0F,
                        8,
                        8,
                        8,
                        8
                );
            }
        }
    }
}
