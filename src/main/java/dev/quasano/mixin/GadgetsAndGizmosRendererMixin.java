/*
 * Suppresses a third-party creative tab renderer's own banners whenever
 * GadgetsAndGizmosIntegration reports the tab is managed here. The target is marked pseudo, so the
 * mixin is skipped when that class is absent.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.GadgetsAndGizmosIntegration;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.rieno.gadgetsandgizmos.client.creative_tab.CTCreativeTabRenderer", remap = false)
public abstract class GadgetsAndGizmosRendererMixin {
    @Inject(method = "renderBanners", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void quasano$disableNativeBanners(
            GuiGraphicsExtractor graphics, int left, int top, CallbackInfo callback) {
        // When not managed, the native banners render as usual.
        if (GadgetsAndGizmosIntegration.isManagedByQuasaNo()) {
            callback.cancel();
        }
    }
}
