/*
 * Disables a section library's banner drawing and toggle hit detection for creative tabs that
 * SurvivalTabSections manages, and leaves other tabs to the native renderer. Both hooks resolve
 * the selected tab through the screen accessor rather than from their arguments.
 */
package dev.quasano.mixin;

import dev.quasano.client.SurvivalTabSections;

import java.util.List;

import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.creativetab.BannerRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BannerRenderer.class, remap = false)
public abstract class SurvivalTabBannerRendererMixin {
    /**
     * Skips the native banner rendering while Atelier manages the selected tab.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false)
    private static void quasano$skipFiveRowInventoryRenderer(
            CreativeModeInventoryScreen screen,
            GuiGraphicsExtractor graphics,
            List<Section<?>> sections,
            int mouseX,
            int mouseY,
            CallbackInfo callback) {
        // The tab comes from the accessor's static getter, not from the screen parameter.
        CreativeModeTab tab = CreativeModeInventoryScreenAccessor.quasano$getSelectedTab();
        if (SurvivalTabSections.manages(tab)) {
            callback.cancel();
        }
    }

    /**
     * Stops the native renderer from claiming toggle clicks while Atelier manages the selected tab.
     */
    @Inject(method = "isInToggle", at = @At("HEAD"), cancellable = true, remap = false)
    private static void quasano$disableFiveRowToggleHitbox(
            CreativeModeInventoryScreen screen,
            Section<?> section,
            double mouseX,
            double mouseY,
            CallbackInfoReturnable<Boolean> callback) {
        // The same managed check is used here, so drawing and hit detection are switched off
        // together.
        CreativeModeTab tab = CreativeModeInventoryScreenAccessor.quasano$getSelectedTab();
        if (SurvivalTabSections.manages(tab)) {
            // Returning false reports no toggle under the cursor and skips the native check.
            callback.setReturnValue(false);
        }
    }
}
