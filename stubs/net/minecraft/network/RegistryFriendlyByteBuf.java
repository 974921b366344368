// Stand-in for Minecraft's RegistryFriendlyByteBuf; items travel by id, so it needs no registries here.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
