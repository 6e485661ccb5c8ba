// Stand-in for Minecraft's Player: an inventory and its menu.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public class Player {
    public final InventoryMenu inventoryMenu;
    private final Inventory inventory = new Inventory();

    protected Player() {
        this.inventoryMenu = new InventoryMenu(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Always true here; the game requires creative mode and operator permission.
     */
    public boolean canUseGameMasterBlocks() {
        return true;
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
    }
}
