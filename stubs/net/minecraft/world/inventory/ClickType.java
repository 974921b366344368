// Stand-in for Minecraft's ClickType: the kinds of slot click the stand-in carries out.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
