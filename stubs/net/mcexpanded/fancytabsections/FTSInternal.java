// Stand-in for Fancy Tab Sections' FTSInternal: collapsed state and a tab's item rows built from its sections.
package net.mcexpanded.fancytabsections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.mixin.CreativeModeTabAccessor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class FTSInternal {
    public static final List<Section<?>> COLLAPSED = new ArrayList<>();
    private static final Map<Identifier, Integer> ROWS = new HashMap<>();

    private FTSInternal() {
    }

    public static boolean isCollapsed(Section<?> section) {
        return COLLAPSED.contains(section);
    }

    public static void collapse(Section<?> section, boolean playSound) {
        if (!COLLAPSED.contains(section)) {
            COLLAPSED.add(section);
        }
    }

    public static void expand(Section<?> section, boolean playSound) {
        COLLAPSED.remove(section);
    }

    public static void toggle(Section<?> section) {
        if (isCollapsed(section)) {
            expand(section, true);
        } else {
            collapse(section, true);
        }
    }

    /** The row of the section's banner in its tab, as the last applyItems laid it out. */
    public static int getRowForSection(Section<?> section) {
        return ROWS.getOrDefault(section.id(), -1);
    }

    /** Lays out the tab: a blank banner row before each section, then its stacks unless collapsed, in whole rows. */
    public static void applyItems(CreativeModeTab tab) {
        List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
        if (sections == null) {
            return;
        }
        List<ItemStack> items = new ArrayList<>();
        Set<ItemStack> searchItems = new LinkedHashSet<>();
        for (Section<?> section : sections) {
            ROWS.put(section.id(), items.size() / 9);
            for (int slot = 0; slot < 9; slot++) {
                items.add(ItemStack.EMPTY);
            }
            searchItems.addAll(section.items().getStacks());
            if (!isCollapsed(section)) {
                items.addAll(section.items().getStacks());
                while (items.size() % 9 != 0) {
                    items.add(ItemStack.EMPTY);
                }
            }
        }
        ((CreativeModeTabAccessor) tab).setDisplayItems(items);
        ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(searchItems);
    }
}
