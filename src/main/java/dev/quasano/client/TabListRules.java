/*
 * Classifies creative tab ids: fixed vanilla system tabs and quasano canvas tabs with no stored
 * definition are left out of sorting, and canvas tabs get a label that joins the id and the
 * display name.
 */
package dev.quasano.client;

import dev.quasano.data.AtelierStorage;
import dev.quasano.port26.RegistryLookup;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

public final class TabListRules {
    private static final Set<Identifier> SYSTEM_TABS = Set.of(
            Identifier.withDefaultNamespace("hotbar"),
            Identifier.withDefaultNamespace("search"),
            Identifier.withDefaultNamespace("inventory"),
            Identifier.withDefaultNamespace("op_blocks")
    );

    private TabListRules() {
    }

    public static boolean isUnusedCanvas(Identifier id) {
        // A canvas counts as unused when storage has no tab entry under its full string id, for
        // example quasano:canvas_3 missing from tabs.
        return id.getNamespace().equals("quasano")
                && id.getPath().startsWith("canvas_")
                && !AtelierStorage.state().tabs.containsKey(id.toString());
    }

    public static boolean isSystemTab(Identifier id) {
        return SYSTEM_TABS.contains(id);
    }

    public static boolean isSortable(Identifier id) {
        return !isSystemTab(id) && !isUnusedCanvas(id);
    }

    public static String canvasLabel(Identifier id) {
        CreativeModeTab tab = RegistryLookup.tab(id);
        // Falls back to the id when the registry lookup returns null, giving for example
        // "quasano:canvas_1 (quasano:canvas_1)".
        String title = tab == null ? id.toString() : tab.getDisplayName().getString();
        return id + " (" + title + ")";
    }
}
