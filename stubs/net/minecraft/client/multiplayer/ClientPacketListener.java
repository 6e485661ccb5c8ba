// Stand-in for Minecraft's ClientPacketListener: the joined world's connection and its search trees.
package net.minecraft.client.multiplayer;

public final class ClientPacketListener {
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();

    public SessionSearchTrees searchTrees() {
        return searchTrees;
    }

    public Object enabledFeatures() {
        return "vanilla";
    }

    public Object registryAccess() {
        return "registries";
    }
}
