/*
 * Keeps a user-defined order of sortable creative tabs in the stored tabOrder list and applies it.
 * Every read first appends any id not yet listed, so new tabs land at the end. order() then
 * reslots only the sortable tabs and leaves system and unused canvas tabs where they were.
 * moveBefore edits the list and saves it.
 */
package dev.quasano.client;

import dev.quasano.data.AtelierState;
import dev.quasano.data.AtelierStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

public final class TabOrderIntegration {
    private TabOrderIntegration() {
    }

    public static List<CreativeModeTab> orderedTabs() {
        return order(BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList());
    }

    public static List<CreativeModeTab> order(Collection<CreativeModeTab> tabs) {
        List<CreativeModeTab> ordered = new ArrayList<>(tabs);
        List<CreativeModeTab> sortable = ordered.stream()
                .filter(tab -> {
                    Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
                    return id != null && TabListRules.isSortable(id);
                })
                .toList();
        List<String> ids = sortable.stream()
                .map(BuiltInRegistries.CREATIVE_MODE_TAB::getKey)
                .map(Identifier::toString)
                .toList();
        Map<String, Integer> positions = positions(ids);
        List<CreativeModeTab> reorderedSortable = new ArrayList<>(sortable);
        // A tab missing from tabOrder would get MAX_VALUE and sort last; List.sort is stable, so
        // such ties keep their input order.
        reorderedSortable.sort(Comparator.comparingInt(tab -> positions.getOrDefault(
                BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).toString(),
                Integer.MAX_VALUE
        )));

        // Writes the sorted tabs back only into slots that held sortable tabs. Example: [hotbar,
        // x, search, y] with y stored before x becomes [hotbar, y, search, x].
        int sortedIndex = 0;
        for (int index = 0; index < ordered.size(); index++) {
            Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(ordered.get(index));
            if (id != null && TabListRules.isSortable(id)) {
                ordered.set(index, reorderedSortable.get(sortedIndex++));
            }
        }

        return ordered;
    }

    public static List<Identifier> orderedTabIds() {
        List<Identifier> ids = BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .filter(TabListRules::isSortable)
                .toList();
        Map<String, Integer> positions = positions(ids.stream().map(Identifier::toString).toList());
        return ids.stream()
                .sorted(Comparator.comparingInt(id -> positions.getOrDefault(id.toString(), Integer.MAX_VALUE)))
                .toList();
    }

    public static void moveBefore(Identifier moved, Identifier target) {
        if (!TabListRules.isSortable(moved) || !TabListRules.isSortable(target)) {
            return;
        }

        AtelierState state = AtelierStorage.state();
        ensureOrder(state, registryIds());
        String movedId = moved.toString();
        // Removing first means the target index is read after the shift. Moving d before b in [a,
        // b, c, d] gives [a, b, c], then index 1, then [a, d, b, c].
        state.tabOrder.remove(movedId);
        int targetIndex = state.tabOrder.indexOf(target.toString());
        // Happens, for example, when target equals moved, because the removal just took it out;
        // the tab then goes to the end.
        if (targetIndex < 0) {
            state.tabOrder.add(movedId);
        } else {
            state.tabOrder.add(targetIndex, movedId);
        }
        AtelierStorage.save();
    }

    /**
     * Maps each id in tabOrder to its first index, and putIfAbsent makes an earlier duplicate win.
     * Ids appended by ensureOrder are not saved here.
     */
    private static Map<String, Integer> positions(List<String> ids) {
        AtelierState state = AtelierStorage.state();
        ensureOrder(state, ids);
        Map<String, Integer> positions = new HashMap<>();
        for (int index = 0; index < state.tabOrder.size(); index++) {
            positions.putIfAbsent(state.tabOrder.get(index), index);
        }
        return positions;
    }

    /**
     * Creates the list when the state has none and appends missing ids in the given order; stale
     * ids are never removed.
     */
    private static void ensureOrder(AtelierState state, List<String> ids) {
        if (state.tabOrder == null) {
            state.tabOrder = new ArrayList<>();
        }

        for (String id : ids) {
            if (!state.tabOrder.contains(id)) {
                state.tabOrder.add(id);
            }
        }
    }

    private static List<String> registryIds() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .map(Identifier::toString)
                .toList();
    }
}
