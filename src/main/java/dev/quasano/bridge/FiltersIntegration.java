/*
 * Links FancyTabSections sections to the filter library's per-tab filter lists, which it reaches
 * only by reflection through the static FILTERS map on the FilterBuilder class. readSections turns
 * a tab's existing filters into section definitions, and prepare, updateSearchSections and
 * releaseManagedFilters take over, reshape or give back a tab's filter list. bind ties one section
 * id to one managed filter; from then on onSectionToggled, onFilterPressed and syncFilterStates
 * keep the section's collapsed state and the filter's enabled flag opposite to each other. The
 * enforceControlVisibility overloads and the scroll helpers show or hide the library's native
 * buttons and move its filterIndex. All state lives in static maps, and most reflective failures
 * are swallowed.
 */
package dev.quasano.bridge;

import dev.quasano.data.SectionDefinition;
import dev.quasano.port26.RegistryLookup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FiltersIntegration {
	/**
	 * Loaded by name on each use, so nothing here links against the filter library at compile
	 * time.
	 */
	private static final String FILTER_BUILDER = "ziyue.filters.FilterBuilder";
	/**
	 * Section id to the filter object and tab it was bound to; entries are added only by bind.
	 */
	private static final Map<Identifier, Binding> BINDINGS = new HashMap<>();
	/**
	 * Last enabled value seen for each bound section's filter; syncFilterStates compares against
	 * it to tell which side changed.
	 */
	private static final Map<Identifier, Boolean> FILTER_ENABLED_STATES = new HashMap<>();
	/**
	 * Keyed by tab identity; each value maps a definition id to the filter object created for it,
	 * in definition order.
	 */
	private static final Map<CreativeModeTab, Map<String, Object>> MANAGED_FILTERS = new IdentityHashMap<>();
	/**
	 * The value the FILTERS map held for a tab before the first takeover. It can be null, so
	 * presence is checked with containsKey rather than get.
	 */
	private static final Map<CreativeModeTab, Object> ORIGINAL_FILTERS = new IdentityHashMap<>();
	/**
	 * Weak keys let closed screens be collected; the value is the tab each screen showed last.
	 */
	private static final Map<CreativeModeInventoryScreen, CreativeModeTab> LAST_SCREEN_TABS = new WeakHashMap<>();
	/**
	 * Filter lists replaced while managed; enforceControlVisibility hides them again on every
	 * call.
	 */
	private static final Set<Object> RETIRED_FILTER_LISTS = Collections.newSetFromMap(new IdentityHashMap<>());

	private FiltersIntegration() {
	}

	/**
	 * Each filter becomes a section with sourceSectionId "filters/0", "filters/1" and so on by
	 * position, and a disabled filter becomes a collapsed section. Only entries that are Item
	 * instances are kept as registry ids. Any reflective or runtime failure discards the whole
	 * result and returns an empty list, never a partial one.
	 */
	public static List<SectionDefinition> readSections(Identifier sourceId, CreativeModeTab source) {
		try {
			Object filters = filtersFor(source);
			if (!(filters instanceof Iterable<?> builders)) return List.of();
			List<SectionDefinition> sections = new ArrayList<>();
			int index = 0;
			for (Object builder : builders) {
				SectionDefinition section = SectionDefinition.create(message(builder));
				section.sourceTabId = sourceId.toString();
				section.sourceSectionId = "filters/" + index++;
				section.collapsed = !enabled(builder);
				for (Object stack : items(builder)) {
					if (stack instanceof Item item) section.items.add(BuiltInRegistries.ITEM.getKey(item).toString());
				}
				sections.add(section);
			}
			return sections;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return List.of();
		}
	}

	public static void bind(Identifier sectionId, Identifier targetTabId, SectionDefinition definition) {
		// Removed first so a failed lookup below leaves no stale binding for this section.
		BINDINGS.remove(sectionId);
		try {
			CreativeModeTab targetTab = RegistryLookup.tab(targetTabId);
			// A missing tab entry or an unknown definition id yields null, and the section stays
			// unbound.
			Object builder = MANAGED_FILTERS.getOrDefault(targetTab, Map.of()).get(definition.id);
			if (builder == null) return;
			setEnabled(builder, !definition.collapsed);
			BINDINGS.put(sectionId, new Binding(builder, targetTab));
			// Seeds the baseline so the next syncFilterStates does not read this value as a change
			// made on the filter side.
			FILTER_ENABLED_STATES.put(sectionId, !definition.collapsed);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	public static void clearBindingsFor(CreativeModeTab targetTab) {
		// Tabs are compared by identity. Each removed binding also drops its remembered enabled
		// state, so a later bind starts fresh.
		BINDINGS.entrySet().removeIf(entry -> {
			if (entry.getValue().tab() != targetTab) return false;
			FILTER_ENABLED_STATES.remove(entry.getKey());
			return true;
		});

	}

	public static boolean manages(CreativeModeTab tab) {
		return tab != null && MANAGED_FILTERS.containsKey(tab);
	}

	private static boolean hasVisibleSections(CreativeModeTab tab) {
		return visibleSectionCount(tab) > 0;
	}

	/**
	 * True only when the tab has at least one non-empty section, its filter list is iterable and
	 * non-empty, all four native button fields are set, and the list's public enabled field is
	 * true.
	 */
	public static boolean isNativeUiEnabled(CreativeModeTab tab) {
		if (!hasVisibleSections(tab)) return false;
		try {
			Object filters = filtersMap().get(tab);
			if (!(filters instanceof Iterable<?> builders) || !builders.iterator().hasNext()) return false;
			return hasNativeControls(filters) && filters.getClass().getField("enabled").getBoolean(filters);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	private static boolean hasScrollableSections(CreativeModeTab tab) {
		// Five or more non-empty sections turn on scrolling; this matches the list size minus 4
		// used for the highest filterIndex.
		return visibleSectionCount(tab) >= 5;
	}

	/**
	 * Counts the FancyTabSections sections registered under the tab's registry id that hold at
	 * least one stack. A null tab, an unregistered tab or any runtime failure gives 0.
	 */
	private static int visibleSectionCount(CreativeModeTab tab) {
		if (tab == null) return 0;
		try {
			Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
			Map<String, Object> managed = MANAGED_FILTERS.get(tab);
			if (managed != null) {
				List<Section<?>> sections = id == null ? null : FancyTabSections.REGISTERED_TABS.get(id);
				return sections == null ? 0 : (int) sections.stream().filter(section -> !section.items().getStacks().isEmpty()).count();
			}
			List<Section<?>> sections = id == null ? null : FancyTabSections.REGISTERED_TABS.get(id);
			if (sections == null) return 0;
			return (int) sections.stream().filter(section -> !section.items().getStacks().isEmpty()).count();
		} catch (RuntimeException ignored) {
			return 0;
		}
	}

	public static void onCreativeTabChanged(CreativeModeInventoryScreen screen, CreativeModeTab tab) {
		// put returns the tab this screen showed before, so reopening the same tab skips the
		// visibility pass.
		CreativeModeTab previous = LAST_SCREEN_TABS.put(screen, tab);
		if (previous == tab) return;
		hideInactiveControls(tab);
	}

	public static void hideInactiveControls(CreativeModeTab tab) {
		enforceControlVisibility(tab);
	}

	public static void enforceControlVisibility(CreativeModeTab tab) {
		// Lists retired by earlier takeovers stay hidden even though they are no longer in the
		// FILTERS map.
		for (Object retired : RETIRED_FILTER_LISTS) hideNativeControls(retired);
		try {
			Map<Object, Object> filters = filtersMap();
			boolean active = hasVisibleSections(tab);
			for (Map.Entry<Object, Object> entry : filters.entrySet()) {
				// Only the current tab, and only when it has visible sections, gets its enable-all
				// and disable-all buttons shown and scroll buttons sized to its count; every other
				// tab's list is hidden.
				if (entry.getKey() == tab && active) {
					setWidgetState(entry.getValue(), "btnEnableAll", false, true);
					setWidgetState(entry.getValue(), "btnDisableAll", false, true);
					setScrollControlsVisible(entry.getValue(), hasScrollableSections(tab));
				} else {
					hideNativeControls(entry.getValue());
				}
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * After the map-level pass, this adjusts the library's icon buttons on the screen itself,
	 * matched by class name and by offset from the GUI origin.
	 */
	public static void enforceControlVisibility(CreativeModeInventoryScreen screen, CreativeModeTab tab) {
		enforceControlVisibility(tab);
		int sections = visibleSectionCount(tab);
		for (Renderable renderable : screen.renderables) {
			if (!(renderable instanceof AbstractWidget widget) || !widget.getClass().getName().equals("ziyue.filters.gui.IconButton"))
				continue;
			int x = widget.getX() - screen.getGuiLeft();
			int y = widget.getY() - screen.getGuiTop();
			// The buttons at x -22 are the scroll pair that synchronizeScreenScrollControls also
			// handles; they need five sections, while the pair at x -50 needs only one.
			if (x == -22 && (y == -12 || y == 119)) widget.visible = sections >= 5;
			else if (x == -50 && (y == 10 || y == 32)) widget.visible = sections > 0;
		}
		// Runs last so scroll buttons on managed tabs also get their active flags from the clamped
		// filterIndex.
		if (manages(tab)) synchronizeScreenScrollControls(screen, tab, sections);
	}

	/**
	 * Returns true when the click was consumed. Only the left button on a managed tab with at
	 * least five sections is handled.
	 */
	public static boolean handleScreenScrollClick(CreativeModeInventoryScreen screen, CreativeModeTab tab, double mouseX, double mouseY, int button) {
		if (button != 0 || !manages(tab) || !hasScrollableSections(tab)) return false;
		int direction = scrollControlDirection(screen, mouseX, mouseY);
		if (direction == 0) return false;
		try {
			Object builder = filtersMap().get(tab);
			if (!(builder instanceof List<?> filters)) return false;
			Field indexField = builder.getClass().getField("filterIndex");
			// Example: 7 filters give maxIndex 3; a stored index of 5 clamps to 3, and a downward
			// click (+1) stays at 3.
			int maxIndex = Math.max(0, filters.size() - 4);
			int currentIndex = Math.clamp(indexField.getInt(builder), 0, maxIndex);
			int nextIndex = Math.clamp(currentIndex + direction, 0, maxIndex);
			indexField.setInt(builder, nextIndex);
			// Re-run so the arrow buttons' active flags match the new index.
			synchronizeScreenScrollControls(screen, tab, visibleSectionCount(tab));
			return true;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * For each binding on the current tab, a change in the filter's enabled flag since the last
	 * look wins and collapses or expands the section. Otherwise, if the two sides disagree, the
	 * section wins and the filter is rewritten. Example: remembered true, now false, section
	 * expanded, so the section collapses. Example: remembered true, still true, section collapsed,
	 * so the filter is disabled. Items are reapplied once at the end, only when something changed.
	 */
	public static void syncFilterStates(CreativeModeTab currentTab) {
		if (!manages(currentTab)) return;
		boolean needsItemUpdate = false;
		for (Map.Entry<Identifier, Binding> entry : BINDINGS.entrySet()) {
			Binding binding = entry.getValue();
			if (binding.tab() != currentTab) continue;
			try {
				boolean currentEnabled = enabled(binding.filter());
				Boolean previousEnabled = FILTER_ENABLED_STATES.put(entry.getKey(), currentEnabled);
				boolean currentCollapsed = isCollapsed(entry.getKey());
				// A null previous value means no baseline yet, so the section side decides.
				if (previousEnabled != null && previousEnabled != currentEnabled) {
					boolean expectedCollapsed = !currentEnabled;
					if (currentCollapsed != expectedCollapsed) {
						setCollapsed(entry.getKey(), expectedCollapsed);
						needsItemUpdate = true;
					}
				} else if (currentCollapsed == currentEnabled) {
					boolean expectedEnabled = !currentCollapsed;
					setEnabled(binding.filter(), expectedEnabled);
					FILTER_ENABLED_STATES.put(entry.getKey(), expectedEnabled);
					needsItemUpdate = true;
				}
			} catch (ReflectiveOperationException | RuntimeException ignored) {
			}
		}
		if (needsItemUpdate) FTSInternal.applyItems(currentTab);
	}

	/**
	 * Calls a private method declared directly on the screen's runtime class; if there is no such
	 * method or it throws, nothing happens.
	 */
	public static void invokeNativeItemRefresh(Object screen) {
		try {
			var method = screen.getClass().getDeclaredMethod("filtersApi$updateItems");
			method.setAccessible(true);
			method.invoke(screen);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	public static void restoreSectionItems(CreativeModeInventoryScreen screen, CreativeModeTab tab, float scrollOffset) {
		if (!manages(tab)) return;
		CreativeModeInventoryScreen.ItemPickerMenu menu = screen.getMenu();
		// Items are refilled before scrollTo so the scroll offset is applied to the new item
		// count.
		menu.items.clear();
		menu.items.addAll(tab.getDisplayItems());
		menu.scrollTo(scrollOffset);
	}

	/**
	 * An empty definition list gives the tab back. A tab that is already managed and still has a
	 * list gets an in-place update; otherwise the current list is recorded once as the original,
	 * hidden or retired, removed from FILTERS, and rebuilt with one filter per definition that has
	 * items.
	 */
	public static void prepare(CreativeModeTab target, Identifier targetId, List<SectionDefinition> definitions) {
		if (definitions.isEmpty()) {
			releaseManagedFilters(target);
			return;
		}
		try {
			Map<Object, Object> filters = filtersMap();
			Map<String, Object> existingManaged = MANAGED_FILTERS.get(target);
			if (existingManaged != null && filters.get(target) instanceof List<?>) {
				updateManagedFilters(target, existingManaged, definitions);
				return;
			}
			// Recorded only on the first takeover, so later rebuilds never overwrite the true
			// original with a managed list.
			if (!MANAGED_FILTERS.containsKey(target) && !ORIGINAL_FILTERS.containsKey(target)) {
				ORIGINAL_FILTERS.put(target, filters.get(target));
			}
			Object originalFilters = filters.get(target);
			if (MANAGED_FILTERS.containsKey(target)) {
				// A list this class created earlier is retired and locked; a list it did not
				// create is only hidden, because it may be restored later.
				retireNativeControls(originalFilters);
			} else {
				hideNativeControls(originalFilters);
			}
			// Clears the map entry before any filter is registered for this tab.
			filters.remove(target);
			Map<String, Object> managed = new LinkedHashMap<>();
			for (SectionDefinition definition : definitions) {
				if (definition.items == null || definition.items.isEmpty()) continue;
				Object builder = registerFilter(target, definition);
				if (builder != null) managed.put(definition.id, builder);
			}
			if (!managed.isEmpty()) {
				MANAGED_FILTERS.put(target, managed);
				refreshManagedControlVisibility(target);
			} else {
				// None of the definitions produced a filter, so the tab is given back as if
				// nothing had been passed.
				releaseManagedFilters(target);
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Shrinks the visible list to the filters whose definitions are still present with items, in
	 * managed order, and resets filterIndex to 0. Dropped filters are only hidden and deactivated;
	 * they stay in the managed map, so a later call can bring them back.
	 */
	public static void updateSearchSections(CreativeModeTab target, Identifier targetId, List<SectionDefinition> definitions) {
		try {
			Map<Object, Object> filters = filtersMap();
			Map<String, Object> managed = MANAGED_FILTERS.get(target);
			if (managed == null || !(filters.get(target) instanceof List<?> filterList)) return;
			Map<String, SectionDefinition> retained = new LinkedHashMap<>();
			for (SectionDefinition definition : definitions) {
				if (definition != null && definition.items != null && !definition.items.isEmpty())
					retained.put(definition.id, definition);
			}
			List<Object> retainedFilters = new ArrayList<>();
			for (Map.Entry<String, Object> entry : managed.entrySet()) {
				SectionDefinition definition = retained.get(entry.getKey());
				if (definition == null) {
					setFilterCardState(entry.getValue(), false);
					continue;
				}
				updateFilter(entry.getValue(), definition);
				setFilterCardState(entry.getValue(), true);
				retainedFilters.add(entry.getValue());
			}
			@SuppressWarnings("unchecked")
			List<Object> editableFilters = (List<Object>) filterList;
			editableFilters.clear();
			editableFilters.addAll(retainedFilters);
			filterList.getClass().getField("filterIndex").setInt(filterList, 0);
			refreshManagedControlVisibility(target);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Retires a managed list or hides an unmanaged one, then puts back the recorded original. A
	 * null original, or no record at all, removes the tab's entry instead.
	 */
	public static void releaseManagedFilters(CreativeModeTab target) {
		boolean managed = MANAGED_FILTERS.remove(target) != null;
		if (!managed && !ORIGINAL_FILTERS.containsKey(target)) return;
		try {
			Map<Object, Object> filters = filtersMap();
			if (managed) {
				retireNativeControls(filters.get(target));
			} else {
				hideNativeControls(filters.get(target));
			}
			if (ORIGINAL_FILTERS.containsKey(target)) {
				Object original = ORIGINAL_FILTERS.remove(target);
				if (original == null) filters.remove(target);
				else filters.put(target, original);
			} else {
				filters.remove(target);
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Carries a section's collapse state to its bound filter as the opposite enabled value;
	 * unbound sections are ignored.
	 */
	public static void onSectionToggled(Identifier sectionId) {
		Binding binding = BINDINGS.get(sectionId);
		if (binding == null) return;
		try {
			boolean enabled = !isCollapsed(sectionId);
			setEnabled(binding.filter(), enabled);
			FILTER_ENABLED_STATES.put(sectionId, enabled);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Carries a filter's enabled flag to every section bound to it and reapplies that tab's items
	 * for each match; the filter is matched by identity.
	 */
	public static void onFilterPressed(Object builder) {
		for (Map.Entry<Identifier, Binding> entry : BINDINGS.entrySet()) {
			Binding binding = entry.getValue();
			if (binding.filter() != builder) continue;
			try {
				boolean enabled = enabled(builder);
				FILTER_ENABLED_STATES.put(entry.getKey(), enabled);
				setCollapsed(entry.getKey(), !enabled);
				FTSInternal.applyItems(binding.tab());
			} catch (ReflectiveOperationException | RuntimeException ignored) {
			}
		}
	}

	private static Object filtersFor(CreativeModeTab tab) throws ReflectiveOperationException {
		return filtersMap().get(tab);
	}

	/**
	 * Hides the four scroll and enable buttons, the reserved button and each element of the list,
	 * without deactivating them.
	 */
	private static void hideNativeControls(Object filters) {
		if (filters == null) return;
		setWidgetState(filters, "btnScrollUp");
		setWidgetState(filters, "btnScrollDown");
		setWidgetState(filters, "btnEnableAll");
		setWidgetState(filters, "btnDisableAll");
		setWidgetState(filters, "btnReserved");
		if (filters instanceof Iterable<?> values) {
			for (Object value : values) setWidgetState(value, null);
		}
	}

	private static void retireNativeControls(Object filters) {
		if (filters == null) return;
		// Deactivates as well as hides, and remembers the list so later visibility passes keep it
		// hidden.
		RETIRED_FILTER_LISTS.add(filters);
		setNativeControlsVisible(filters, false, true);
	}

	private static void setWidgetState(Object subject, String fieldName) {
		setWidgetState(subject, fieldName, false);
	}

	private static void setNativeControlsVisible(Object filters, boolean visible, boolean locked) {
		if (filters == null) return;
		setWidgetState(filters, "btnScrollUp", locked, visible);
		setWidgetState(filters, "btnScrollDown", locked, visible);
		setWidgetState(filters, "btnEnableAll", locked, visible);
		setWidgetState(filters, "btnDisableAll", locked, visible);
		setWidgetState(filters, "btnReserved", locked, visible);
		if (filters instanceof Iterable<?> values) {
			for (Object value : values) setWidgetState(value, null, locked, visible);
		}
	}

	public static void setNativeControlsVisible(Object filters, boolean visible) {
		setNativeControlsVisible(filters, visible, false);
	}

	private static void setScrollControlsVisible(Object filters, boolean visible) {
		if (filters == null) return;
		setWidgetState(filters, "btnScrollUp", false, visible);
		setWidgetState(filters, "btnScrollDown", false, visible);
	}

	/**
	 * Writes the clamped filterIndex back, then shows the arrow pair only for five or more
	 * sections. The upper arrow (y -12) is active when the index is above 0, and the lower one (y
	 * 119) when it is below maxIndex.
	 */
	private static void synchronizeScreenScrollControls(CreativeModeInventoryScreen screen, CreativeModeTab tab, int sections) {
		try {
			Object builder = filtersMap().get(tab);
			if (!(builder instanceof List<?> filters)) return;
			Field indexField = builder.getClass().getField("filterIndex");
			int maxIndex = Math.max(0, filters.size() - 4);
			int index = Math.clamp(indexField.getInt(builder), 0, maxIndex);
			indexField.setInt(builder, index);
			boolean visible = sections >= 5;
			for (Renderable renderable : screen.renderables) {
				if (!(renderable instanceof AbstractWidget widget) || !isFiltersIconButton(widget)) continue;
				int x = widget.getX() - screen.getGuiLeft();
				int y = widget.getY() - screen.getGuiTop();
				if (x != -22) continue;
				if (y == -12) {
					widget.visible = visible;
					widget.active = visible && index > 0;
				} else if (y == 119) {
					widget.visible = visible;
					widget.active = visible && index < maxIndex;
				}
			}
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	/**
	 * Returns -1 for the visible upper arrow under the mouse, 1 for the lower arrow, and 0 when
	 * neither is hit.
	 */
	private static int scrollControlDirection(CreativeModeInventoryScreen screen, double mouseX, double mouseY) {
		for (Renderable renderable : screen.renderables) {
			if (!(renderable instanceof AbstractWidget widget) || !isFiltersIconButton(widget) || !widget.visible || !widget.isMouseOver(mouseX, mouseY))
				continue;
			int x = widget.getX() - screen.getGuiLeft();
			int y = widget.getY() - screen.getGuiTop();
			if (x == -22 && y == -12) return -1;
			if (x == -22 && y == 119) return 1;
		}
		return 0;
	}

	private static boolean isFiltersIconButton(AbstractWidget widget) {
		return widget.getClass().getName().equals("ziyue.filters.gui.IconButton");
	}

	private static void setWidgetState(Object subject, String fieldName, boolean deactivate) {
		setWidgetState(subject, fieldName, deactivate, false);
	}

	/**
	 * A null fieldName means the subject itself is the widget. Only public fields are found, and
	 * any failure leaves the widget unchanged.
	 */
	private static void setWidgetState(Object subject, String fieldName, boolean deactivate, boolean visible) {
		try {
			Object widget = fieldName == null ? subject : subject.getClass().getField(fieldName).get(subject);
			if (widget == null) return;
			widget.getClass().getField("visible").setBoolean(widget, visible);
			if (deactivate) widget.getClass().getField("active").setBoolean(widget, false);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	private static void setFilterCardState(Object builder, boolean active) {
		try {
			builder.getClass().getField("visible").setBoolean(builder, active);
			builder.getClass().getField("active").setBoolean(builder, active);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
		}
	}

	public static boolean hasNativeControls(Object filters) {
		try {
			return hasNativeControlsInternal(filters);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * The reserved button is not required; any of the other four being null makes this false.
	 */
	private static boolean hasNativeControlsInternal(Object filters) throws ReflectiveOperationException {
		return filters != null
				&& filters.getClass().getField("btnScrollUp").get(filters) != null
				&& filters.getClass().getField("btnScrollDown").get(filters) != null
				&& filters.getClass().getField("btnEnableAll").get(filters) != null
				&& filters.getClass().getField("btnDisableAll").get(filters) != null;
	}

	/**
	 * Reuses filters whose ids are still present, updating them in place, and registers filters
	 * for new ids. Filters for dropped ids are taken out of the tab's list, then hidden and
	 * deactivated. The managed map is replaced so its order follows the definitions.
	 */
	private static void updateManagedFilters(CreativeModeTab target, Map<String, Object> existing, List<SectionDefinition> definitions) throws ReflectiveOperationException {
		Map<String, Object> retained = new LinkedHashMap<>();
		for (SectionDefinition definition : definitions) {
			if (definition.items == null || definition.items.isEmpty()) continue;
			Object builder = existing.get(definition.id);
			if (builder == null) builder = registerFilter(target, definition);
			else updateFilter(builder, definition);
			if (builder != null) retained.put(definition.id, builder);
		}
		Object filtersObject = filtersMap().get(target);
		if (filtersObject instanceof List<?> filters) {
			for (Map.Entry<String, Object> entry : existing.entrySet()) {
				if (retained.containsKey(entry.getKey())) continue;
				filters.remove(entry.getValue());
				setWidgetState(entry.getValue(), null, true, false);
			}
		}
		MANAGED_FILTERS.put(target, retained);
		refreshManagedControlVisibility(target);
	}

	/**
	 * Replaces the title, icon supplier and item list in place, then sets enabled to the opposite
	 * of collapsed. Ids that fail to parse or are not in the item registry are skipped.
	 */
	private static void updateFilter(Object builder, SectionDefinition definition) throws ReflectiveOperationException {
		builder.getClass().getMethod("setMessage", Component.class).invoke(builder, Component.literal(definition.title == null ? "" : definition.title));
		// The supplier reads the definition when it is called, not once here.
		builder.getClass().getField("icon").set(builder, (Supplier<ItemStack>) () -> icon(definition));
		Object itemsField = builder.getClass().getField("items").get(builder);
		if (itemsField instanceof List<?> items) {
			@SuppressWarnings("unchecked")
			List<Object> mutableItems = (List<Object>) items;
			mutableItems.clear();
			for (String itemId : definition.items) {
				try {
					Identifier id = Identifier.parse(itemId);
					if (BuiltInRegistries.ITEM.containsKey(id)) mutableItems.add(RegistryLookup.item(id));
				} catch (RuntimeException ignored) {
				}
			}
		}
		setEnabled(builder, !definition.collapsed);
	}

	private static void refreshManagedControlVisibility(CreativeModeTab target) {
		enforceControlVisibility(target);
	}

	private static boolean isCollapsed(Identifier sectionId) {
		Section<?> section = FancyTabSections.getSection(sectionId);
		// A section that cannot be found counts as expanded.
		return section != null && FTSInternal.isCollapsed(section);
	}

	private static void setCollapsed(Identifier sectionId, boolean collapsed) {
		Section<?> section = FancyTabSections.getSection(sectionId);
		if (section == null) return;
		if (collapsed) FTSInternal.collapse(section, false);
		else FTSInternal.expand(section, false);
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> filtersMap() throws ReflectiveOperationException {
		// A FILTERS value that is not a Map throws IllegalStateException, which callers catch as a
		// RuntimeException.
		Field filtersField = Class.forName(FILTER_BUILDER).getField("FILTERS");
		Object filters = filtersField.get(null);
		if (filters instanceof Map<?, ?> map) return (Map<Object, Object>) map;
		throw new IllegalStateException("Filters API registry is unavailable");
	}

	/**
	 * Registers a filter with the definition's title, an empty string when the title is null, and
	 * a lazy icon, then adds only the items that parse and exist in the registry.
	 */
	private static Object registerFilter(CreativeModeTab target, SectionDefinition definition) throws ReflectiveOperationException {
		Method register = Class.forName(FILTER_BUILDER).getMethod("registerFilter", CreativeModeTab.class, Component.class, Supplier.class);
		Supplier<ItemStack> icon = () -> icon(definition);
		Object builder = register.invoke(null, target, Component.literal(definition.title == null ? "" : definition.title), icon);
		List<Item> itemValues = new ArrayList<>();
		for (String itemId : definition.items) {
			try {
				Identifier id = Identifier.parse(itemId);
				if (BuiltInRegistries.ITEM.containsKey(id)) itemValues.add(RegistryLookup.item(id));
			} catch (RuntimeException ignored) {
			}
		}
		// The array is cast to Object so reflection passes it as the single Item[] argument
		// instead of spreading it as varargs.
		if (!itemValues.isEmpty()) builder.getClass().getMethod("addItems", Item[].class).invoke(builder, (Object) itemValues.toArray(Item[]::new));
		return builder;
	}

	/**
	 * The default stack of the first id that parses and is registered; a chest when no id
	 * qualifies.
	 */
	private static ItemStack icon(SectionDefinition definition) {
		for (String itemId : definition.items) {
			try {
				Identifier id = Identifier.parse(itemId);
				if (!BuiltInRegistries.ITEM.containsKey(id)) continue;
				return RegistryLookup.item(id).getDefaultInstance();
			} catch (RuntimeException ignored) {
			}
		}
		return Items.CHEST.getDefaultInstance();
	}

	private static boolean isFiltersSection(SectionDefinition section) {
		return section.sourceSectionId != null && section.sourceSectionId.startsWith("filters/");
	}

	private static Object filterAt(Object filters, String sourceSectionId) {
		if (!(filters instanceof List<?> values)) return null;
		int index = Integer.parseInt(sourceSectionId.substring("filters/".length()));
		return index >= 0 && index < values.size() ? values.get(index) : null;
	}

	private static String message(Object builder) throws ReflectiveOperationException {
		Method method = builder.getClass().getMethod("getMessage");
		Object value = method.invoke(builder);
		// A null result from getMessage becomes the text "null".
		return value instanceof Component component ? component.getString() : String.valueOf(value);
	}

	private static List<?> items(Object builder) throws ReflectiveOperationException {
		Object value = builder.getClass().getField("items").get(builder);
		return value instanceof List<?> list ? list : List.of();
	}

	private static boolean enabled(Object builder) throws ReflectiveOperationException {
		return builder.getClass().getField("enabled").getBoolean(builder);
	}

	private static void setEnabled(Object builder, boolean value) throws ReflectiveOperationException {
		builder.getClass().getField("enabled").setBoolean(builder, value);
	}

	/**
	 * Pairs a bound filter object with the tab whose list holds it; both are compared by identity
	 * elsewhere.
	 */
	private record Binding(Object filter, CreativeModeTab tab) {
	}
}
