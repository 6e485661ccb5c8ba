/*
 * Exposes private members of the creative inventory screen. Other code casts a screen instance to
 * this interface to read the selected tab and the search box, or to call the screen's tab refresh,
 * init and slot click methods.
 */
package dev.quasano.mixin;

import java.util.Collection;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    /**
     * The target field is static, so the accessor is static too; Mixin replaces the body, and the
     * throw only runs if that replacement is missing.
     */
    @Accessor("selectedTab")
    static CreativeModeTab quasano$getSelectedTab() {
        throw new AssertionError();
    }

    @Invoker("refreshCurrentTabContents")
    void quasano$refreshCurrentTabContents(Collection<ItemStack> items);

    @Invoker("init")
    void quasano$rebuildWidgets();

    @Invoker("slotClicked")
    void quasano$clickSlot(Slot slot, int slotId, int button, ContainerInput clickType);

    @Accessor("searchBox")
    EditBox quasano$getSearchBox();
}
