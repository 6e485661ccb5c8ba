// Stand-in for Minecraft's MultiPlayerGameMode: creative inventory changes written to the player's inventory.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

public final class MultiPlayerGameMode {
    private final LocalPlayer player;
    private final List<ItemStack> dropped = new ArrayList<>();

    public MultiPlayerGameMode(LocalPlayer player) {
        this.player = player;
    }

    /** Sets an inventory menu slot (the server's side of a creative slot change). */
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
        // Sets the slot here; Minecraft sends a packet instead.
        if (slot >= 0 && slot < player.inventoryMenu.slots.size()) {
            player.inventoryMenu.slots.get(slot).set(stack.copy());
        }
    }

    public void handleCreativeModeItemDrop(ItemStack stack) {
        dropped.add(stack.copy());
    }

    /** What the player has dropped into the world. */
    public List<ItemStack> dropped() {
        return dropped;
    }
}
