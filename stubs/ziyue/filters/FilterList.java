// Stand-in for the Filters mod's FilterList: one tab's filters, the first one shown, and the controls beside the
// creative window (scroll up/down, enable/disable all) that act on the shown tab's filters.
package ziyue.filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import ziyue.filters.gui.IconButton;

public class FilterList extends ArrayList<Filter> {
    private static final int SHOWN = 4;
    public boolean enabled = true;
    public int filterIndex;
    public IconButton btnScrollUp;
    public IconButton btnScrollDown;
    public IconButton btnEnableAll;
    public IconButton btnDisableAll;
    /** Read by Tab Atelier with the other controls; this stand-in makes no such control. */
    public IconButton btnReserved;
    private int left;
    private int top;

    /**
     * Makes the controls for a creative window at (left, top), one set that every tab's list keeps and that acts on
     * the shown tab's list; returns them and every list's filters, to add as widgets.
     */
    public static List<AbstractWidget> createButtons(int left, int top, Supplier<FilterList> shown, Runnable updateItems) {
        IconButton up = button(left - 22, top - 12, 16, 12, "scroll_up", () -> shown.get().scroll(-1));
        IconButton down = button(left - 22, top + 119, 16, 12, "scroll_down", () -> shown.get().scroll(1));
        IconButton enableAll = button(left - 50, top + 10, 20, 20, "enable_all", () -> shown.get().setAll(true, updateItems));
        IconButton disableAll = button(left - 50, top + 32, 20, 20, "disable_all", () -> shown.get().setAll(false, updateItems));
        List<AbstractWidget> widgets = new ArrayList<>(List.of(up, down, enableAll, disableAll));
        for (FilterList filters : FilterBuilder.FILTERS.values()) {
            filters.left = left;
            filters.top = top;
            filters.btnScrollUp = up;
            filters.btnScrollDown = down;
            filters.btnEnableAll = enableAll;
            filters.btnDisableAll = disableAll;
            widgets.addAll(filters);
        }
        return widgets;
    }

    /** Shows or hides the controls and the filters from filterIndex on, four in a column. */
    public void show(boolean visible) {
        btnScrollUp.visible = btnScrollDown.visible = visible && size() > SHOWN;
        btnScrollUp.active = filterIndex > 0;
        btnScrollDown.active = filterIndex < size() - SHOWN;
        btnEnableAll.visible = btnDisableAll.visible = visible;
        for (int index = 0; index < size(); index++) {
            Filter filter = get(index);
            filter.visible = visible && index >= filterIndex && index < filterIndex + SHOWN;
            filter.moveTo(left - 28, top + 10 + (index - filterIndex) * 27);
        }
    }

    /** The stacks to show: those whose item an enabled filter holds, or no filter holds. */
    public List<ItemStack> visibleItems(Collection<ItemStack> stacks) {
        return stacks.stream().filter(stack -> stream().noneMatch(filter -> filter.items.contains(stack.getItem()))
                || stream().anyMatch(filter -> filter.enabled && filter.items.contains(stack.getItem()))).toList();
    }

    private void scroll(int rows) {
        filterIndex = Math.clamp(filterIndex + rows, 0, Math.max(0, size() - SHOWN));
    }

    private void setAll(boolean enabled, Runnable updateItems) {
        forEach(filter -> filter.enabled = enabled);
        updateItems.run();
    }

    private static IconButton button(int x, int y, int width, int height, String name, Runnable action) {
        return new IconButton(x, y, width, height, Component.translatable("filters.gui." + name),
                Identifier.fromNamespaceAndPath("filters", name), button -> action.run());
    }
}
