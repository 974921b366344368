// Stand-in for Minecraft's LocalPlayer: the client's player; it shares its server player's inventory
// in place of the game's inventory sync.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getUUID(), serverPlayer.getName().getString(), serverPlayer.getInventory());
        this.minecraft = minecraft;
    }

    /**
     * Ignores overlay; Minecraft shows overlay messages above the hotbar.
     */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        minecraft.addChatMessage(message);
    }

    @Override
    public void closeContainer() {
        minecraft.getConnection().sendContainerClose();
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
