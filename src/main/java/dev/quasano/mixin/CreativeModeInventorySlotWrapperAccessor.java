/*
 * Exposes the slot wrapped by the screen's private nested SlotWrapper class, which is targeted by
 * name because it is not accessible.
 */
package dev.quasano.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen$SlotWrapper")
public interface CreativeModeInventorySlotWrapperAccessor {
    @Accessor("target")
    Slot quasano$getTarget();
}
