/*
 * Reworks mouse clicks on the creative screen so that items can be added to and removed from
 * sections of the selected tab. mouseClicked tries these in order: a filters scroll click, a click
 * in the survival player inventory, a collapse toggle on a section banner, clicks in a grid
 * managed by SurvivalTabSections, and finally dropping the carried item onto a section banner. The
 * first one that claims the click cancels the screen's own handling. slotClicked first offers the
 * click to the trash handler, then lets a right-click pickup remove the item from the tab's
 * sections. Section rows and toggles come from the FancyTabSections registry and FTSInternal
 * state.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.bridge.FiltersIntegration;
import dev.quasano.client.SurvivalTabSections;

import java.util.List;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.creativetab.BannerRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CreativeModeInventoryScreen.class, priority = 2000)
public abstract class CreativeSectionEditingMixin {
    @Shadow private static CreativeModeTab selectedTab;

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void quasano$addCarriedItemToBanner(MouseButtonEvent event, boolean consumed,
            CallbackInfoReturnable<Boolean> callback) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        CreativeModeInventoryScreen screen = (CreativeModeInventoryScreen) (Object) this;
        // The integration and survival inventory handlers run first, so they win over every
        // section action below.
        if (FiltersIntegration.handleScreenScrollClick(screen, selectedTab, mouseX, mouseY, button)) {
            callback.setReturnValue(true);
            return;
        }

        if (SurvivalTabSections.clickPlayerInventory(screen, selectedTab, mouseX, mouseY, button)) {
            callback.setReturnValue(true);
            return;
        }

        // Banner toggling here needs a left click, an editable tab, non-blank search text and
        // nothing carried.
        if (button == 0 && AtelierBridge.canEditCreativeSections(selectedTab)
                && !((CreativeModeInventoryScreenAccessor) screen).quasano$getSearchBox()
                        .getValue().isBlank()
                && screen.getMenu().getCarried().isEmpty()) {
            Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB
                    .getKey(selectedTab);
            // REGISTERED_TABS holds the sections for each tab id; a tab with none leaves the click
            // to the later handlers.
            List<Section<?>> sections = tabId == null ? null
                    : FancyTabSections.REGISTERED_TABS.get(tabId);
            if (sections != null) {
                for (Section<?> section : sections) {
                    if (section.collapsible()
                            && BannerRenderer.isInToggle(screen, section, mouseX, mouseY)) {
                        // A shift-click sets every collapsible section to the opposite of the
                        // clicked one's state: if it was collapsed they all expand, otherwise they
                        // all collapse. The flag passed is true only for the clicked section.
                        if (Minecraft.getInstance().hasShiftDown()) {
                            boolean expand = FTSInternal.isCollapsed(section);
                            sections.stream().filter(Section::collapsible).forEach(other -> {
                                if (expand) FTSInternal.expand(other, other.equals(section));
                                else FTSInternal.collapse(other, other.equals(section));
                                // Every changed section is reported to the filters integration,
                                // not just the clicked one.
                                FiltersIntegration.onSectionToggled(other.id());
                            });
                        } else {
                            FTSInternal.toggle(section);
                            FiltersIntegration.onSectionToggled(section.id());
                        }
                        // Section state is applied to the tab before its display items are pushed
                        // into the menu, so the menu is refreshed from the applied state.
                        FTSInternal.applyItems(selectedTab);
                        ((CreativeModeInventoryScreenAccessor) screen)
                                .quasano$refreshCurrentTabContents(selectedTab.getDisplayItems());
                        // The click is consumed once a toggle is hit, so the remaining sections
                        // are not tested.
                        callback.setReturnValue(true);
                        return;
                    }
                }
            }
        }

        if (SurvivalTabSections.manages(selectedTab)
                && SurvivalTabSections.isInGrid(screen, mouseX, mouseY)) {
            Section<?> section = SurvivalTabSections.sectionAt(screen, selectedTab, mouseX, mouseY);
            // A null section means no section was hit, and the click goes to the helper's general
            // click handler instead.
            if (section != null) {
                ItemStack carried = SurvivalTabSections.carried(screen);
                // Only a left click acts on a section, but a click with any button over a section
                // is consumed.
                if (button == 0) {
                    if (!carried.isEmpty()) {
                        // The carried stack is cleared only when the bridge accepts the item; a
                        // refused item stays carried.
                        if (AtelierBridge.addCarriedItemToSection(selectedTab, section.id(), carried))
                            SurvivalTabSections.setCarried(screen, ItemStack.EMPTY);
                    } else if (SurvivalTabSections.isInToggle(screen, section, mouseX, mouseY)) {
                        FTSInternal.toggle(section);
                        FTSInternal.applyItems(selectedTab);
                    }
                }
                callback.setReturnValue(true);
                return;
            }
            // If the helper declines a grid click that is off every section, the click continues
            // to the banner fallback below.
            if (SurvivalTabSections.click(screen, selectedTab, mouseX, mouseY, button)) {
                callback.setReturnValue(true);
                return;
            }
        }

        // Fallback: a left click while carrying an item adds that item to the section whose banner
        // is under the cursor.
        if (button != 0 || !AtelierBridge.canEditCreativeSections(selectedTab)) return;
        ItemStack carried = screen.getMenu().getCarried();
        if (carried.isEmpty()) return;
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(selectedTab);
        if (tabId == null) return;
        List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(tabId);
        if (sections == null) return;
        for (Section<?> section : sections) {
            // Only the first banner hit is handled, and the method returns whether or not the add
            // succeeds; a refused add lets the screen process the click.
            if (!isInBanner(screen, section, mouseX, mouseY)) continue;
            if (AtelierBridge.addCarriedItemToSection(selectedTab, section.id(), carried))
                callback.setReturnValue(true);
            return;
        }
    }

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void quasano$removeRightClickedItem(Slot slot, int slotId, int button,
            ContainerInput actionType, CallbackInfo callback) {
        // The trash check runs before any managed-tab test and cancels the slot click when it
        // handles it.
        if (SurvivalTabSections.handleTrashClick((CreativeModeInventoryScreen) (Object) this,
                selectedTab, slot, actionType)) {
            callback.cancel();
            return;
        }
        // Tabs managed by SurvivalTabSections never remove items by right-click here.
        if (SurvivalTabSections.manages(selectedTab)) return;
        // Only a right-button PICKUP on a slot that holds an item counts as a removal request.
        if (button != 1 || actionType != ContainerInput.PICKUP || slot == null || !slot.hasItem()) return;
        // The vanilla slot click is cancelled only when the bridge actually removed the item.
        if (AtelierBridge.removeCreativeSectionItem(selectedTab, slot.getItem())) callback.cancel();
    }

    private static boolean isInBanner(CreativeModeInventoryScreen screen, Section<?> section,
            double mouseX, double mouseY) {
        // Converts the section's row to one relative to BannerRenderer.CURRENT_ROW; only the five
        // rows starting there are hit-tested.
        int row = FTSInternal.getRowForSection(section);
        int relativeRow = row - BannerRenderer.CURRENT_ROW;
        if (relativeRow < 0 || relativeRow >= 5) return false;
        // Each banner strip is 158 wide and 18 high, starting at guiLeft + 8 and guiTop + 17. With
        // CURRENT_ROW 2 and a section on row 4, relativeRow is 2 and the strip spans guiTop + 53
        // to guiTop + 71.
        int left = screen.getGuiLeft() + 8;
        int top = screen.getGuiTop() + 17 + relativeRow * 18;
        return mouseX >= left && mouseX < left + 158
                && mouseY >= top && mouseY < top + 18;
    }
}
