/*
 * Lets stored data override how creative tabs present themselves, keyed by each tab's registry id.
 * Tabs in the quasano namespace whose path starts with canvas_ take their title and icon from
 * AtelierStorage, using the number after the prefix. Separately, any tab whose AtelierStorage
 * definition has searchBarConfigured set gets its search-bar flag from that definition. An enabled
 * bar also fixes the bar width and swaps in the item_search background. The player inventory tab
 * never gets a search bar.
 */
package dev.quasano.mixin;

import dev.quasano.data.AtelierStorage;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabMixin {
    @Inject(method = "getDisplayName", at = @At("HEAD"), cancellable = true)
    private void quasano$dynamicCanvasTitle(CallbackInfoReturnable<Component> callback) {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB
                .getKey((CreativeModeTab) (Object) this);
        // Unregistered tabs and ids that are not canvas ids keep the vanilla title.
        if (id == null || !id.getNamespace().equals("quasano")
                || !id.getPath().startsWith("canvas_")) {
            return;
        }
        int index = parseCanvasIndex(id);
        // An index of zero or below, including the -1 returned on a parse failure, falls back to
        // the vanilla value.
        if (index > 0) callback.setReturnValue(AtelierStorage.canvasTitle(index));
    }

    @Inject(method = "getIconItem", at = @At("HEAD"), cancellable = true)
    private void quasano$dynamicCanvasIcon(CallbackInfoReturnable<ItemStack> callback) {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB
                .getKey((CreativeModeTab) (Object) this);
        if (id == null || !id.getNamespace().equals("quasano")
                || !id.getPath().startsWith("canvas_")) {
            return;
        }
        int index = parseCanvasIndex(id);
        if (index > 0) callback.setReturnValue(AtelierStorage.canvasIcon(index));
    }

    /**
     * require = 0 makes this injection optional, so a missing target method is skipped instead of
     * failing the whole mixin.
     */
    @Inject(method = "hasSearchBar", at = @At("HEAD"), cancellable = true, require = 0)
    private void quasano$customSearchBar(CallbackInfoReturnable<Boolean> callback) {
        // Checked before the storage lookup, so no definition can give this tab a search bar.
        if ("minecraft:inventory".equals(quasano$id())) {
            callback.setReturnValue(false);
            return;
        }
        // With no definition, or with searchBarConfigured unset, the vanilla answer stands.
        AtelierStorage.tab(quasano$id())
                .filter(definition -> definition.searchBarConfigured)
                .ifPresent(definition -> callback.setReturnValue(definition.searchBar));
    }

    @Inject(method = "getSearchBarWidth", at = @At("HEAD"), cancellable = true, require = 0)
    private void quasano$customSearchBarWidth(CallbackInfoReturnable<Integer> callback) {
        // The width of 89 applies only when the bar is both configured and enabled, the same
        // condition the background override below uses.
        AtelierStorage.tab(quasano$id())
                .filter(definition -> definition.searchBarConfigured && definition.searchBar)
                .ifPresent(definition -> callback.setReturnValue(89));
    }

    @Inject(method = "getBackgroundTexture", at = @At("HEAD"), cancellable = true)
    private void quasano$customSearchBackground(
            CallbackInfoReturnable<Identifier> callback) {
        AtelierStorage.tab(quasano$id())
                .filter(definition -> definition.searchBarConfigured && definition.searchBar)
                .ifPresent(definition -> callback.setReturnValue(CreativeModeTab
                        .createTextureLocation("item_search")));
    }

    private String quasano$id() {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB
                .getKey((CreativeModeTab) (Object) this);
        // An unregistered tab yields an empty string instead of null.
        return id == null ? "" : id.toString();
    }

    private static int parseCanvasIndex(Identifier id) {
        try {
            // Parses the text after the prefix: canvas_3 gives 3, while canvas_x or a bare canvas_
            // throws and yields -1.
            return Integer.parseInt(id.getPath().substring("canvas_".length()));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
