// Stand-in for Minecraft's AbstractContainerMenu: slots and the stack carried on the pointer.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void broadcastChanges() {
    }

    /** A pickup click: take all or half, place all or one, merge up to the stack limit, or swap. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only pickup clicks act here; the game's menu also handles shift moves, number-key swaps,
        // throws, drags, double-click collects and clicks outside the window that drop the carried
        // stack.
        if (input != ContainerInput.PICKUP || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                int taken = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = inSlot.copyWithCount(taken);
                slot.set(inSlot.getCount() == taken ? ItemStack.EMPTY : inSlot.copyWithCount(inSlot.getCount() - taken));
            }
        } else if (inSlot.isEmpty() || inSlot.getItem() == carried.getItem()) {
            int room = carried.getMaxStackSize() - inSlot.getCount();
            int placed = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (placed > 0) {
                slot.set(carried.copyWithCount(inSlot.getCount() + placed));
                carried.shrink(placed);
                if (carried.isEmpty()) {
                    carried = ItemStack.EMPTY;
                }
            }
        } else {
            slot.set(carried);
            carried = inSlot;
        }
    }
}
