// Stand-in for Minecraft's PacketFlow: which way a payload travels.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
