/*
 * Cancels a third-party creative tab's native banner rendering whenever SimulatedTabIntegration
 * reports that this mod manages it. The target is marked pseudo, so the target class may be
 * absent.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.SimulatedTabIntegration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab", remap = false)
public abstract class SimulatedCreativeTabMixin {
    /**
     * Unlike the other banner hooks this has no require = 0, so a missing renderBanners method on
     * a present class is not tolerated.
     */
    @Inject(method = "renderBanners", at = @At("HEAD"), cancellable = true, remap = false)
    private static void quasano$disableNativeBanners(
            CreativeModeInventoryScreen screen,
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            CallbackInfo callback) {
        // When not managed, the native banners are drawn normally.
        if (SimulatedTabIntegration.isManagedByQuasaNo()) {
            callback.cancel();
        }
    }
}
