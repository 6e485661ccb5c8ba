// Stand-in for the Filters mod's FilterBuilder: each creative tab's filters, and how mods register them.
package ziyue.filters;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class FilterBuilder {
    /** Null unless the loader loaded the mod, as the class itself would be missing from a game without it. */
    public static final Map<CreativeModeTab, FilterList> FILTERS = Filters.isLoaded() ? new LinkedHashMap<>() : null;

    private FilterBuilder() {
    }

    /** Adds a filter to the tab's list; its items are added to the returned filter. */
    public static Filter registerFilter(CreativeModeTab tab, Component name, Supplier<ItemStack> icon) {
        Filter filter = new Filter(name, icon);
        FILTERS.computeIfAbsent(tab, key -> new FilterList()).add(filter);
        return filter;
    }

    /** Whether the creative screen shows the tab's filter controls. */
    public static boolean isTabHasFilters(CreativeModeTab tab) {
        FilterList filters = FILTERS.get(tab);
        return filters != null && filters.enabled && !filters.isEmpty();
    }
}
