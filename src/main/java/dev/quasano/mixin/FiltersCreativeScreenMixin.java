/*
 * Makes the creative inventory screen defer filter handling to FiltersIntegration for the tabs it
 * manages. At the start of each background pass it reports the selected tab. For a managed tab it
 * then syncs filter states and restores section items at the current scroll offset. Control
 * visibility is enforced before active effects are drawn, at the end of the pass, and after init
 * rebuilds the widgets. Native item refreshes are intercepted both at their call site and at the
 * refresh method's head. All hooks read the screen's static selected tab and scroll offset through
 * shadows.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.FiltersIntegration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CreativeModeInventoryScreen.class, priority = 1)
public abstract class FiltersCreativeScreenMixin {
    /**
     * Static on the screen, so each hook sees whichever tab is selected at the moment it runs.
     */
    @Shadow
    private static CreativeModeTab selectedTab;

    /**
     * Passed to restoreSectionItems so the restored rows line up with the current scroll position.
     */
    @Shadow
    private float scrollOffs;

    @Inject(method = "extractBackground", at = @At("HEAD"))
    private void quasano$restoreSectionRows(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            CallbackInfo callback) {
        // Called on every pass, before the managed check, so unmanaged tabs also report changes.
        FiltersIntegration.onCreativeTabChanged((CreativeModeInventoryScreen) (Object) this, selectedTab);
        // Unmanaged tabs keep the native background behaviour untouched.
        if (!FiltersIntegration.manages(selectedTab)) {
            return;
        }

        // Syncs before restoring so the restored items reflect the current filter states.
        FiltersIntegration.syncFilterStates(selectedTab);
        FiltersIntegration.restoreSectionItems(
                (CreativeModeInventoryScreen) (Object) this,
                selectedTab,
                scrollOffs);
    }

    /**
     * Applies filter control visibility just before the active effects are drawn.
     */
    @Inject(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/EffectsInInventory;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V",
                    shift = At.Shift.BEFORE),
            require = 0)
    private void quasano$enforceFiltersBeforeWidgetsRender(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            CallbackInfo callback) {
        FiltersIntegration.enforceControlVisibility(
                (CreativeModeInventoryScreen) (Object) this,
                selectedTab);
    }

    /**
     * Applies filter control visibility again once the background pass is done.
     */
    @Inject(method = "extractBackground", at = @At("TAIL"))
    private void quasano$hideInactiveFilters(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            CallbackInfo callback) {
        FiltersIntegration.enforceControlVisibility(
                (CreativeModeInventoryScreen) (Object) this,
                selectedTab);
    }

    /**
     * Optional injection, so loading continues when the filter check call is absent; native filter
     * UI shows only where isNativeUiEnabled allows it.
     */
    @Redirect(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lziyue/filters/FilterBuilder;isTabHasFilters(Lnet/minecraft/world/item/CreativeModeTab;)Z",
                    remap = false),
            require = 0)
    private boolean quasano$limitFiltersToVisibleSections(CreativeModeTab tab) {
        return FiltersIntegration.isNativeUiEnabled(tab);
    }

    @Inject(
            method = "filtersApi$showButtons",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void quasano$skipUninitializedFiltersControls(
            @Coerce Object filterList,
            boolean visible,
            CallbackInfo callback) {
        // Cancelling keeps showButtons from acting on a filter list whose native controls are not
        // set up.
        if (!FiltersIntegration.hasNativeControls(filterList)) {
            callback.cancel();
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void quasano$syncFiltersAfterWidgetsRebuild(CallbackInfo callback) {
        FiltersIntegration.enforceControlVisibility(
                (CreativeModeInventoryScreen) (Object) this,
                selectedTab);
    }

    /**
     * Optional, as the target method may not exist.
     */
    @Inject(
            method = "filtersApi$updateItems",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void quasano$skipFiltersItemRefresh(CallbackInfo callback) {
        // Unmanaged tabs fall through to the native refresh.
        if (!FiltersIntegration.manages(selectedTab)) {
            return;
        }

        FiltersIntegration.syncFilterStates(selectedTab);
        FiltersIntegration.restoreSectionItems(
                (CreativeModeInventoryScreen) (Object) this,
                selectedTab,
                scrollOffs);
        // Cancels only after the restore, so the native refresh cannot rebuild the item list over
        // the restored sections.
        callback.cancel();
    }

    @Redirect(
            method = "extractBackground",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen;filtersApi$updateItems()V",
                    remap = false),
            require = 0)
    private void quasano$preserveSectionItems(CreativeModeInventoryScreen screen) {
        // Managed tabs only sync here, because the head hook already restored their section items
        // during this pass.
        if (FiltersIntegration.manages(selectedTab)) {
            FiltersIntegration.syncFilterStates(selectedTab);
            return;
        }

        // Unmanaged tabs still get the native refresh the redirect replaced.
        FiltersIntegration.invokeNativeItemRefresh(screen);
    }
}
