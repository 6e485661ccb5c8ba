/*
 * At the start of every search refresh, rebuilds the TabSearchIndex entry for the currently
 * selected tab, so later code that works on the results reads an index built for that tab.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.TabSearchIndex;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreativeModeInventoryScreen.class, priority = 1600)
public abstract class CreativeModeInventoryScreenSearchIndexMixin {
    @Shadow private static CreativeModeTab selectedTab;

    @Inject(method = "refreshSearchResults", at = @At("HEAD"))
    private void quasano$refreshTabSearchIndex(CallbackInfo callback) {
        // Injected at HEAD, so the index is rebuilt before the method's own body runs.
        TabSearchIndex.refresh(selectedTab);
    }
}
