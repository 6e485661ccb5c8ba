// Stand-in for Fancy Tab Sections' CreativeModeTabAccessor, which that mod's mixin adds to CreativeModeTab.
package net.mcexpanded.fancytabsections.mixin;

import java.util.Collection;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

public interface CreativeModeTabAccessor {
    void setDisplayItems(Collection<ItemStack> items);

    void setDisplayItemsSearchTab(Set<ItemStack> items);
}
