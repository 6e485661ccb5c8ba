/*
 * Hands the creative screen's background and carried-item drawing, mouse scrolling, key presses,
 * drag handling and close cleanup to SurvivalTabSections, passing the screen and the currently
 * selected tab. The drawing hooks run at TAIL, after the screen's own drawing. The input hooks run
 * at HEAD and cancel the screen's handling only when the helper reports the event as handled, so
 * an unhandled event reaches the vanilla code unchanged.
 */
package dev.quasano.mixin;

import dev.quasano.client.SurvivalTabSections;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CreativeModeInventoryScreen.class, priority = 2000)
public abstract class CreativeModeInventoryScreenSurvivalMixin {
    @Shadow private static CreativeModeTab selectedTab;

    @Inject(method = "extractBackground", at = @At("TAIL"))
    private void quasano$renderThreeRowSurvivalSections(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        // Drawn after the vanilla background so the sections appear over it.
        SurvivalTabSections.render((CreativeModeInventoryScreen) (Object) this,
                selectedTab, graphics, mouseX, mouseY);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void quasano$renderGroupedSurvivalCarriedItem(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        // Runs at the end of render-state extraction, so the carried item is extracted after
        // everything the screen itself adds.
        SurvivalTabSections.renderCarried((CreativeModeInventoryScreen) (Object) this,
                selectedTab, graphics, mouseX, mouseY);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void quasano$scrollThreeRowSurvivalSections(double mouseX, double mouseY,
            double deltaX, double deltaY, CallbackInfoReturnable<Boolean> callback) {
        // Only the vertical delta is passed; horizontal scrolling is not forwarded.
        if (SurvivalTabSections.scroll((CreativeModeInventoryScreen) (Object) this,
                selectedTab, mouseX, mouseY, deltaY)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void quasano$handleGroupedSurvivalKeys(KeyEvent event,
            CallbackInfoReturnable<Boolean> callback) {
        if (SurvivalTabSections.keyPressed((CreativeModeInventoryScreen) (Object) this,
                selectedTab, event)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void quasano$releaseGroupedSurvivalState(CallbackInfo callback) {
        // Runs on every close, whatever tab is selected, so the helper can release the state it
        // keeps for this screen.
        SurvivalTabSections.removed((CreativeModeInventoryScreen) (Object) this);
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void quasano$blockNativeGroupedInventoryDrag(MouseButtonEvent event,
            double dragX, double dragY, CallbackInfoReturnable<Boolean> callback) {
        // Returning true here skips the screen's own drag handling for that position.
        if (SurvivalTabSections.blocksNativeDrag((CreativeModeInventoryScreen) (Object) this,
                selectedTab, event.x(), event.y())) {
            callback.setReturnValue(true);
        }
    }
}
