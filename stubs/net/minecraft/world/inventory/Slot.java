// Stand-in for Minecraft's Slot: one place of a container, shown at x, y in its menu.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * setChanged does nothing here, while Minecraft's tells the slot's container that it changed.
 */
public class Slot {
    public final int x;
    public final int y;
    public int index;
    private final List<ItemStack> container;
    private final int slot;

    public Slot(List<ItemStack> container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.get(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.set(slot, stack);
        setChanged();
    }

    public void setChanged() {
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }
}
