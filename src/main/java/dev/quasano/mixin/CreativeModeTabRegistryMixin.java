/*
 * Hooks NeoForge's creative tab registry so that each time it returns its sorted tab list, callers
 * get the list that TabOrderIntegration.order makes from it instead.
 */
package dev.quasano.mixin;

import dev.quasano.client.TabOrderIntegration;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CreativeModeTabRegistry.class, remap = false)
public abstract class CreativeModeTabRegistryMixin {
    /**
     * Runs at RETURN, so the registry's own sort is already done, and cancellable must be true or
     * setReturnValue would throw.
     */
    @Inject(method = "getSortedCreativeModeTabs", at = @At("RETURN"), cancellable = true, remap = false)
    private static void quasano$applyTabOrder(CallbackInfoReturnable<List<CreativeModeTab>> callback) {
        callback.setReturnValue(TabOrderIntegration.order(callback.getReturnValue()));
    }
}
