/*
 * Drives the search box for creative tabs that AtelierBridge marks as search-enabled. When such a
 * tab is selected, the box is shown, kept focused and given a responder that queries
 * TabSearchIndex and rewrites the menu's item list on each edit. Typed characters, preedit text
 * and key presses for those tabs go to the box first. After the screen's own refreshSearchResults,
 * the results go to AtelierBridge.filterGroupedSearch, and whenever it returns true the menu shows
 * the tab's full display items instead. The shadowed selectedTab and scrollOffs are screen state
 * shared with these paths.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.bridge.TabSearchIndex;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CreativeModeInventoryScreen.class, priority = 1500)
public abstract class CreativeModeInventoryScreenSearchMixin {
    @Shadow private static CreativeModeTab selectedTab;
    @Shadow private float scrollOffs;

    @Inject(method = "refreshSearchResults", at = @At("TAIL"))
    private void quasano$filterResultsBySection(CallbackInfo callback) {
        CreativeModeInventoryScreen screen = (CreativeModeInventoryScreen) (Object) this;
        // Whitespace-only text counts as not searching, because isBlank is true for it.
        boolean searching = !((CreativeModeInventoryScreenAccessor) screen).quasano$getSearchBox()
                .getValue().isBlank();
        // When the bridge returns false, the results the screen just built stay as they are.
        if (!AtelierBridge.filterGroupedSearch(selectedTab, screen.getMenu().items, searching)) return;

        screen.getMenu().items.clear();
        screen.getMenu().items.addAll(selectedTab.getDisplayItems());
        // Keeps the current scroll offset instead of resetting it after the list is replaced.
        screen.getMenu().scrollTo(scrollOffs);
    }

    @Inject(method = "selectTab", at = @At("TAIL"))
    private void quasano$configureCustomTabSearch(CreativeModeTab tab, CallbackInfo callback) {
        CreativeModeInventoryScreen screen = (CreativeModeInventoryScreen) (Object) this;
        EditBox searchBox = ((CreativeModeInventoryScreenAccessor) screen).quasano$getSearchBox();
        // A tab without custom search gets a no-op responder, which replaces any responder
        // installed here for a previously selected tab.
        if (!AtelierBridge.isSearchEnabled(tab)) {
            searchBox.setResponder(value -> {});
            return;
        }
        searchBox.setVisible(true);
        // Focus is locked to the box so typed input keeps reaching it.
        searchBox.setCanLoseFocus(false);
        searchBox.setFocused(true);
        searchBox.setResponder(query -> quasano$refreshCustomTabSearch(screen, tab, query));
        // The index is rebuilt and the current text applied at once. Switching to a tab with text
        // already in the box therefore shows filtered results without a new keystroke.
        TabSearchIndex.refresh(tab);
        quasano$refreshCustomTabSearch(screen, tab, searchBox.getValue());
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void quasano$handleCustomTabSearchText(CharacterEvent event, CallbackInfoReturnable<Boolean> callback) {
        // Characters and keys fall through to the screen's own handling when the box does not
        // consume them, while preedit below is always answered by the box.
        if (!AtelierBridge.isSearchEnabled(selectedTab)) return;
        EditBox searchBox = ((CreativeModeInventoryScreenAccessor) this).quasano$getSearchBox();
        if (searchBox.charTyped(event)) callback.setReturnValue(true);
    }

    @Inject(method = "preeditUpdated", at = @At("HEAD"), cancellable = true)
    private void quasano$handleCustomTabSearchPreedit(PreeditEvent event,
            CallbackInfoReturnable<Boolean> callback) {
        if (!AtelierBridge.isSearchEnabled(selectedTab)) return;
        EditBox searchBox = ((CreativeModeInventoryScreenAccessor) this).quasano$getSearchBox();
        callback.setReturnValue(searchBox.preeditUpdated(event));
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void quasano$handleCustomTabSearchKey(KeyEvent event, CallbackInfoReturnable<Boolean> callback) {
        if (!AtelierBridge.isSearchEnabled(selectedTab)) return;
        EditBox searchBox = ((CreativeModeInventoryScreenAccessor) this).quasano$getSearchBox();
        if (searchBox.keyPressed(event)) callback.setReturnValue(true);
    }

    private void quasano$refreshCustomTabSearch(CreativeModeInventoryScreen screen,
            CreativeModeTab tab, String query) {
        // Each responder captures its tab, so one that fires after another tab is selected does
        // nothing.
        if (selectedTab != tab) return;
        List<ItemStack> matches = TabSearchIndex.search(tab, query);
        // A null or blank query shows the tab's full display items; for example, a query of two
        // spaces lists everything.
        boolean searching = query != null && !query.isBlank();
        if (AtelierBridge.filterGroupedSearch(tab, matches, searching)) {
            screen.getMenu().items.clear();
            screen.getMenu().items.addAll(tab.getDisplayItems());
        } else {
            screen.getMenu().items.clear();
            screen.getMenu().items.addAll(searching ? matches : tab.getDisplayItems());
        }
        // Both the shadowed offset and the menu are reset to the top because the list has just
        // been replaced.
        scrollOffs = 0.0F;
        screen.getMenu().scrollTo(0.0F);
    }
}
