// Stand-in for Fancy Tab Sections' ConglomerateOfItems: the stacks a section holds.
package net.mcexpanded.fancytabsections.creativetab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class ConglomerateOfItems {
    private final List<ItemStack> pending = new ArrayList<>();
    private List<ItemStack> stacks = List.of();

    private ConglomerateOfItems() {
    }

    public static ConglomerateOfItems create() {
        return new ConglomerateOfItems();
    }

    public ConglomerateOfItems add(ItemStack stack) {
        pending.add(stack);
        return this;
    }

    /** Turns the added entries into the stacks the section shows. */
    public void resolveStacks(CreativeModeTab.ItemDisplayParameters parameters) {
        stacks = pending.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }
}
