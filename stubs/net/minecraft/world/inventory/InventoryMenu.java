// Stand-in for Minecraft's InventoryMenu: crafting (0-4), armour (5-8), storage (9-35), hotbar (36-44), offhand (45).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        NonNullList<ItemStack> crafting = NonNullList.withSize(5, ItemStack.EMPTY);
        NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
        // Plain slots throughout; the game uses a crafting result slot and armour slots that take
        // only matching equipment.
        addSlot(new Slot(crafting, 0, 154, 28));
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(crafting, index + 1, 98 + index % 2 * 18, 18 + index / 2 * 18));
        }
        for (int index = 0; index < 4; index++) {
            addSlot(new Slot(equipment, index, 8, 8 + index * 18));
        }
        for (int index = 9; index < 36; index++) {
            addSlot(new Slot(inventory.getNonEquipmentItems(), index, 8 + index % 9 * 18, 84 + (index / 9 - 1) * 18));
        }
        for (int index = 0; index < 9; index++) {
            addSlot(new Slot(inventory.getNonEquipmentItems(), index, 8 + index * 18, 142));
        }
        addSlot(new Slot(equipment, 4, 77, 62));
    }
}
