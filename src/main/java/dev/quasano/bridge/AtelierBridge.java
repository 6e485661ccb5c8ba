/*
 * Connects stored tab definitions from AtelierStorage to live creative mode tabs and to the
 * FancyTabSections registry. apply turns a TabDefinition into one of three results: a list of
 * AtelierSection records registered in REGISTERED_TABS for grouped layouts, a flat stack list
 * written through the tab accessor, or an emptied hidden tab. It then refreshes the open creative
 * screen. Static maps hold snapshots of each tab's contents and sections from before it was
 * managed, and MANAGED_TABS stops later captures from overwriting them, so loadOriginalPreview and
 * source syncing can read the unedited state. Editing entry points change the definition, call
 * apply and then save, while a nested texture registry loads and caches banner images for section
 * rendering.
 */
package dev.quasano.bridge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import dev.quasano.client.ScreenAccess;
import dev.quasano.data.AtelierStorage;
import dev.quasano.data.ItemStackDefinition;
import dev.quasano.data.SectionDefinition;
import dev.quasano.data.TabDefinition;
import dev.quasano.mixin.CreativeModeInventoryScreenAccessor;
import dev.quasano.port26.RegistryLookup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.FancyTabSections;
import net.mcexpanded.fancytabsections.Section.Section;
import net.mcexpanded.fancytabsections.Section.SectionAnimatedTextured;
import net.mcexpanded.fancytabsections.Section.SectionColored;
import net.mcexpanded.fancytabsections.Section.SectionTextured;
import net.mcexpanded.fancytabsections.Section.StickySection;
import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.mcexpanded.fancytabsections.mixin.CreativeModeTabAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public final class AtelierBridge {
    /**
     * Display items that hide saved before emptying a tab; unhide removes the entry again. Because
     * hide uses putIfAbsent, hiding twice keeps the first snapshot rather than the already empty
     * list.
     */
    private static final Map<Identifier, Collection<ItemStack>> HIDDEN_BACKUPS = new HashMap<>();
    /**
     * Contents of each tab from before this class managed it, taken from the contents build event
     * or from captureOriginal. originalItemIds, readSourceSections, readNativeGroupedSections and
     * loadOriginalPreview read these as the original items.
     */
    private static final Map<Identifier, Collection<ItemStack>> ORIGINAL_DISPLAY = new HashMap<>();
    /**
     * First non-empty section list seen in REGISTERED_TABS for each tab; putIfAbsent keeps the
     * earliest one, so later re-registrations by apply do not replace it.
     */
    private static final Map<Identifier, List<Section<?>>> ORIGINAL_FTS_SECTIONS = new HashMap<>();
    /**
     * Section list that was registered when a search started, keyed by tab; filterGroupedSearch
     * puts it back when the search ends, and apply discards it because it rebuilds the sections
     * anyway.
     */
    private static final Map<Identifier, List<Section<?>>> SEARCH_SECTION_BACKUPS = new HashMap<>();
    /**
     * Per-animation play time for hover-driven banner animations, keyed by the section or
     * definition id string passed to animationFrame.
     */
    private static final Map<String, HoverAnimationState> HOVER_ANIMATIONS = new HashMap<>();
    /**
     * Tabs whose contents are currently set by this class; captureOriginal and
     * captureOriginalContents skip these so the snapshots keep the unedited contents instead of
     * the edited ones.
     */
    private static final Set<Identifier> MANAGED_TABS = new HashSet<>();
    /**
     * Tab ids whose screen refresh is skipped while applyWithoutScreenRefresh is running;
     * refreshCreativeScreen checks this set first.
     */
    private static final Set<Identifier> SUPPRESSED_SCREEN_REFRESHES = new HashSet<>();

    private AtelierBridge() {
    }

    /**
     * Re-applies only stored tabs that have a custom layout or are hidden. The original contents
     * are captured before syncSources and apply replace them, so the snapshot still reflects the
     * tab as it was built.
     */
    public static void applyAll() {
        for (TabDefinition definition : AtelierStorage.state().tabs.values()) {
            if (definition.customLayout || definition.hidden) {
                captureOriginal(definition);
                syncSources(definition);
                apply(definition);
            }
        }
    }

    /**
     * Builds the live state of one tab in two stages: first the layout (grouped sections or a flat
     * list), then what is shown (hidden, sections, flat items or the restored originals), and
     * finally refreshes the creative screen if this tab is selected.
     */
    public static void apply(TabDefinition definition) {
        Identifier tabId = Identifier.parse(definition.tabId);
        // The non-short-circuit | makes both id repairs run even when the first one already
        // changed something, and the storage is saved once if either did.
        if (definition.grouped
                && (ensureUniqueSectionIds(definition) | ensureImportInstanceIds(definition))) {
            AtelierStorage.save();
        }
        // Any search state for this tab is dropped, since the sections registered below replace
        // whatever the search had filtered.
        SEARCH_SECTION_BACKUPS.remove(tabId);
        CreativeModeTab tab = RegistryLookup.tab(tabId);
        // An id with no registered tab stops here; id repairs done above have already been saved.
        if (tab == null) {
            return;
        }
        boolean survivalInventoryTab = isSurvivalInventoryTab(tabId);
        // On the survival inventory tab, stacks and id lists are normalized first so the layout
        // code below reads consistent counts.
        if (survivalInventoryTab) {
            ensureSurvivalStacks(definition);
        }
        // A tab with neither a custom layout nor hidden is returned to its earlier contents
        // through unhide, which prefers registered sections over the saved backup.
        if (!definition.customLayout && !definition.hidden) {
            unhide(tabId, tab);
            refreshCreativeScreen(tab);
            return;
        }
        // Grouped custom layout: rebuild every non-empty section as an AtelierSection and register
        // the list for this tab.
        if (definition.customLayout && definition.grouped) {
            captureOriginal(tabId, tab);
            syncSources(definition);
            // Filters integration is prepared with all section definitions and its old bindings
            // for this tab are cleared, so the per-section bind calls below start from nothing.
            FiltersIntegration.prepare(tab, tabId, definition.sections);
            FiltersIntegration.clearBindingsFor(tab);
            List<Section<?>> sections = new ArrayList<>();
            List<SectionDefinition> visibleDefinitions = new ArrayList<>();
            for (SectionDefinition section : definition.sections) {
                // Sections without items are skipped entirely, so they are never registered and
                // get no filter binding; this keeps visibleDefinitions index-aligned with
                // sections.
                if (section.items == null || section.items.isEmpty()) {
                    continue;
                }
                // A sprite sheet found locally takes precedence; a simulated animation id is
                // looked up only when no local sprite animation exists.
                boolean localSpriteAnimation = TextureRegistry.spriteAnimation(section.texture, section.id) != null;
                Identifier simulatedAnimationId = localSpriteAnimation ? null : SimulatedTabIntegration.animationId(tabId, section);
                restoreAnimatedTexture(section);
                if (simulatedAnimationId != null) {
                    // The first time a simulated animation is found and the animation mode was
                    // never set, the section defaults to animated; on later applies the stored
                    // choice is kept.
                    if (!section.animationModeConfigured) {
                        section.animatedTexture = true;
                        section.animationModeConfigured = true;
                    }
                    // The simulated animation runs continuously only when animated and not
                    // hover-driven; for hover mode, AtelierSection.render switches it on and off
                    // each frame.
                    SimulatedTabIntegration.setSectionPlaying(simulatedAnimationId, section.animatedTexture && !section.animateOnHover);
                }
                sections.add(toFancySection(section));
                visibleDefinitions.add(section);
            }
            // Collapse entries belonging to the previously registered sections are removed by id
            // before the new list is registered, so a deleted or renamed section leaves no stale
            // collapse state; collapse is set again from the definitions below.
            List<Section<?>> previousSections = FancyTabSections.REGISTERED_TABS.get(tabId);
            if (previousSections != null) {
                FTSInternal.COLLAPSED.removeIf(existing -> previousSections.stream()
                        .anyMatch(previous -> previous.id().equals(existing.id())));
            }
            // With no populated section the registration is removed rather than left as an empty
            // list.
            if (sections.isEmpty()) {
                FancyTabSections.REGISTERED_TABS.remove(tabId);
            } else {
                FancyTabSections.REGISTERED_TABS.put(tabId, List.copyOf(sections));
            }
            // Both lists were filled in the same loop step, so the same index refers to the same
            // section in each.
            for (int index = 0; index < sections.size(); index++) {
                SectionDefinition section = visibleDefinitions.get(index);
                Section<?> fancySection = sections.get(index);
                // Only collapsible sections can start collapsed; a collapsed flag on a
                // non-collapsible section is ignored.
                if (section.collapsible && section.collapsed) {
                    FTSInternal.collapse(fancySection, false);
                }
                FiltersIntegration.bind(sectionId(section), tabId, section);
            }
            // Marking the tab as managed prevents later captures from overwriting the original
            // snapshot with this layout.
            MANAGED_TABS.add(tabId);
            definition.atelierSectionFormat = true;
        } else if (definition.customLayout) {
            captureOriginal(tabId, tab);
            // Filters this class set up for the tab are released because a flat layout has no
            // sections to bind them to.
            FiltersIntegration.releaseManagedFilters(tab);
            if (survivalInventoryTab) {
                // On the survival inventory tab, the flat edit is also written into the player's
                // storage slots.
                applySurvivalFlatInventory(definition);
            }
            // The survival tab keeps per-stack counts, while other tabs get one default stack per
            // item id.
            List<ItemStack> items = survivalInventoryTab ? survivalStacks(definition.survivalStacks) : stacks(definition.flatItems);
            // Registered sections are removed so they cannot replace the flat list set on the next
            // lines.
            FancyTabSections.REGISTERED_TABS.remove(tabId);
            ((CreativeModeTabAccessor) tab).setDisplayItems(items);
            ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(new LinkedHashSet<>(items));
            MANAGED_TABS.add(tabId);
            definition.atelierSectionFormat = false;
        }
        // Second stage decides what the tab actually shows; hidden wins over any layout.
        if (definition.hidden) {
            hide(tabId, tab);
        } else if (definition.customLayout && definition.grouped) {
            // An empty registration shows an empty tab, so items left from before do not appear.
            if (FancyTabSections.REGISTERED_TABS.getOrDefault(tabId, List.of()).isEmpty()) {
                ((CreativeModeTabAccessor) tab).setDisplayItems(List.of());
                ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(Set.of());
            } else {
                FTSInternal.applyItems(tab);
            }
        } else if (definition.customLayout) {
            // Flat custom layouts get the stack list rebuilt from the definition once more, for
            // both the normal and search views.
            List<ItemStack> items = survivalInventoryTab ? survivalStacks(definition.survivalStacks) : stacks(definition.flatItems);
            ((CreativeModeTabAccessor) tab).setDisplayItems(items);
            ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(new LinkedHashSet<>(items));
        } else if (FancyTabSections.REGISTERED_TABS.containsKey(tabId)) {
            FTSInternal.applyItems(tab);
        } else {
            unhide(tabId, tab);
        }
        refreshCreativeScreen(tab);
    }

    /**
     * Runs apply while refreshCreativeScreen is suppressed for this tab. The finally block lifts
     * the suppression even if apply throws, and then only re-enforces filter control visibility
     * when the tab is selected in an open creative screen, without rebuilding its widgets.
     */
    public static void applyWithoutScreenRefresh(TabDefinition definition) {
        Identifier tabId = Identifier.parse(definition.tabId);
        SUPPRESSED_SCREEN_REFRESHES.add(tabId);
        try {
            apply(definition);
        } finally {
            SUPPRESSED_SCREEN_REFRESHES.remove(tabId);
            CreativeModeTab tab = RegistryLookup.tab(tabId);
            Minecraft minecraft = Minecraft.getInstance();
            if (tab != null
                    && ScreenAccess.current(minecraft) instanceof CreativeModeInventoryScreen screen
                    && CreativeModeInventoryScreenAccessor.quasano$getSelectedTab() == tab) {
                FiltersIntegration.enforceControlVisibility(screen, tab);
            }
        }
    }

    /**
     * Saves the current display items once, then empties both the normal and search views of the
     * tab.
     */
    public static void hide(Identifier tabId, CreativeModeTab tab) {
        HIDDEN_BACKUPS.putIfAbsent(tabId, List.copyOf(tab.getDisplayItems()));
        ((CreativeModeTabAccessor) tab).setDisplayItems(List.of());
        ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(Set.of());
        refreshCreativeScreen(tab);
    }

    /**
     * Records a tab's contents as they are built, unless the tab is managed. Items are stored only
     * if at least one stack is non-empty, so an empty build never overwrites a good snapshot; the
     * latest non-empty build replaces the old one, while sections are kept from the first time
     * they were seen.
     */
    public static void captureOriginalContents(BuildCreativeModeTabContentsEvent event) {
        Identifier tabId = event.getTabKey().identifier();
        if (MANAGED_TABS.contains(tabId)) {
            return;
        }
        List<ItemStack> items = new ArrayList<>(event.getParentEntries());
        if (items.stream().anyMatch(stack -> !stack.isEmpty())) {
            ORIGINAL_DISPLAY.put(tabId, List.copyOf(items));
        }
        List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(tabId);
        if (sections != null && !sections.isEmpty()) {
            ORIGINAL_FTS_SECTIONS.putIfAbsent(tabId, List.copyOf(sections));
        }
    }

    /**
     * Returns false for a tab that is not in the creative tab registry.
     */
    public static boolean isManagedTab(CreativeModeTab tab) {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        return id != null && MANAGED_TABS.contains(id);
    }

    /**
     * The survival inventory tab never gets a search bar here; other tabs need both
     * searchBarConfigured and searchBar set, and a tab without a stored definition returns false.
     */
    public static boolean isSearchEnabled(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null || tabId.equals(Identifier.withDefaultNamespace("inventory"))) {
            return false;
        }
        return AtelierStorage.tab(tabId.toString())
                .map(definition -> definition.searchBarConfigured && definition.searchBar)
                .orElse(false);
    }

    /**
     * Filters a grouped tab's sections by search matches and returns true when it handled the
     * search itself, false when the caller should use its usual behaviour. The first search call
     * backs up the registered sections, every call rebuilds the sections from the definition with
     * only matching items, and the call with searching false restores the backup.
     */
    public static boolean filterGroupedSearch(CreativeModeTab tab, Collection<ItemStack> matches, boolean searching) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return false;
        }
        TabDefinition definition = AtelierStorage.tab(tabId.toString()).orElse(null);
        List<Section<?>> current = FancyTabSections.REGISTERED_TABS.get(tabId);
        // Flat tabs and tabs without a definition are left to the caller.
        if (definition == null || !definition.grouped) {
            return false;
        }
        // Search finished: put back the backed-up sections, or re-apply the current ones when no
        // backup exists, and rebind filters to the populated sections.
        if (!searching) {
            List<Section<?>> original = SEARCH_SECTION_BACKUPS.remove(tabId);
            if (original != null) {
                FancyTabSections.REGISTERED_TABS.put(tabId, original);
            } else if (current == null || current.isEmpty()) {
                return false;
            }
            FTSInternal.applyItems(tab);
            // populatedSections skips empty sections the same way apply does, so the definitions
            // and registered sections line up by index.
            synchronizeSearchFilters(tab, tabId, populatedSections(definition.sections),
                    original != null ? original : current);
            return true;
        }
        // The backup is taken only once per search; later calls filter from the definition, not
        // from a list that is already filtered.
        List<Section<?>> original = SEARCH_SECTION_BACKUPS.get(tabId);
        if (original == null) {
            if (current == null || current.isEmpty()) {
                return false;
            }
            original = List.copyOf(current);
            SEARCH_SECTION_BACKUPS.put(tabId, original);
        }
        // Matching is by item id, so every stack of an item counts as matched. For example,
        // matches stone, stone and dirt give the set {stone, dirt}, and a section holding dirt and
        // sand keeps only dirt.
        Set<String> matchedItemIds = new LinkedHashSet<>();
        for (ItemStack match : matches) {
            if (!match.isEmpty()) {
                matchedItemIds.add(BuiltInRegistries.ITEM.getKey(match.getItem()).toString());
            }
        }
        List<Section<?>> filtered = new ArrayList<>();
        List<SectionDefinition> visibleDefinitions = new ArrayList<>();
        for (int index = 0; index < definition.sections.size(); index++) {
            SectionDefinition source = definition.sections.get(index);
            // Empty sections in the definition produce an empty filtered list here and are skipped
            // like unmatched ones.
            List<String> filteredItems = source.items.stream()
                    .filter(matchedItemIds::contains)
                    .toList();
            if (filteredItems.isEmpty()) {
                continue;
            }
            // A copy is edited so the stored definition is left unchanged; its survival stacks are
            // filtered too, because toFancySection prefers survivalStacks over items when they are
            // non-empty.
            SectionDefinition copy = source.copy();
            copy.items = new ArrayList<>(filteredItems);
            copy.survivalStacks = new ArrayList<>(copy.survivalStacks.stream()
                    .filter(stack -> matchedItemIds.contains(stack.itemId))
                    .map(ItemStackDefinition::copy)
                    .toList());
            // Collapse state comes from the pre-search section with the same derived id, so
            // sections the user collapsed stay collapsed while filtering.
            Section<?> originalSection = original.stream()
                    .filter(section -> section.id().equals(sectionId(source))).findFirst().orElse(null);
            if (originalSection != null) {
                copy.collapsed = originalSection.collapsible()
                        && FTSInternal.isCollapsed(originalSection);
            }
            Section<?> section = toFancySection(copy);
            filtered.add(section);
            visibleDefinitions.add(copy);
            if (copy.collapsible && copy.collapsed) {
                FTSInternal.collapse(section, false);
            }
        }
        // When nothing matches, a placeholder section with no items and an empty render is
        // registered, keeping the list non-empty; its id includes the tab namespace and path so
        // each tab gets its own.
        if (filtered.isEmpty()) {
            filtered.add(new SearchEmptySection(Identifier.fromNamespaceAndPath("quasano",
                    "search_empty/" + tabId.getNamespace() + "/" + tabId.getPath()),
                    ConglomerateOfItems.create()));
        }
        FancyTabSections.REGISTERED_TABS.put(tabId, List.copyOf(filtered));
        FTSInternal.applyItems(tab);
        synchronizeSearchFilters(tab, tabId, visibleDefinitions, filtered);
        return true;
    }

    /**
     * Returns an empty list for null input and drops null sections and sections with no items.
     */
    private static List<SectionDefinition> populatedSections(List<SectionDefinition> sections) {
        if (sections == null) {
            return List.of();
        }
        return sections.stream()
                .filter(section -> section != null && section.items != null && !section.items.isEmpty())
                .toList();
    }

    /**
     * Pushes the visible definitions to the filters integration and rebinds them. Binding stops at
     * the shorter list, so for example the search placeholder with no definitions binds nothing.
     */
    private static void synchronizeSearchFilters(
            CreativeModeTab tab,
            Identifier tabId,
            List<SectionDefinition> sections,
            List<Section<?>> fancySections) {
        FiltersIntegration.updateSearchSections(tab, tabId, sections);
        FiltersIntegration.clearBindingsFor(tab);
        int count = Math.min(sections.size(), fancySections.size());
        for (int index = 0; index < count; index++) {
            FiltersIntegration.bind(sectionId(sections.get(index)), tabId, sections.get(index));
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (ScreenAccess.current(minecraft) instanceof CreativeModeInventoryScreen screen) {
            FiltersIntegration.enforceControlVisibility(screen, tab);
        }
    }

    /**
     * Editing in the creative screen is allowed only for a stored definition that is a custom,
     * grouped layout in the Atelier section format.
     */
    public static boolean canEditCreativeSections(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return false;
        }
        return AtelierStorage.tab(tabId.toString())
                .filter(definition -> definition.customLayout && definition.grouped && definition.atelierSectionFormat)
                .isPresent();
    }

    /**
     * True only for the survival inventory tab when it also passes the section editing check.
     */
    public static boolean isManagedSurvivalTab(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        return tabId != null && tabId.equals(Identifier.withDefaultNamespace("inventory")) && canEditCreativeSections(tab);
    }

    /**
     * Adds the carried stack to the section whose derived id matches, applies the tab and saves.
     * Returns false for an empty stack, a tab that cannot be edited, or when no section has that
     * id.
     */
    public static boolean addCarriedItemToSection(CreativeModeTab tab, Identifier sectionId, ItemStack carried) {
        if (carried.isEmpty() || !canEditCreativeSections(tab)) {
            return false;
        }
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return false;
        }
        TabDefinition definition = AtelierStorage.tab(tabId.toString()).orElse(null);
        if (definition == null) {
            return false;
        }
        for (SectionDefinition section : definition.sections) {
            if (!sectionId(section).equals(sectionId)) {
                continue;
            }
            String itemId = BuiltInRegistries.ITEM.getKey(carried.getItem()).toString();
            // The survival tab merges counts into stacks; other tabs store each item id at most
            // once per section.
            if (isSurvivalInventoryTab(tabId)) {
                ensureSurvivalStacks(definition);
                addSurvivalStack(section, itemId, carried.getCount(), carried.getMaxStackSize());
            } else if (!section.items.contains(itemId)) {
                section.items.add(itemId);
            }
            // Automatic source sync is switched off so the next syncSources does not overwrite
            // this manual edit.
            definition.autoSyncSources = false;
            apply(definition);
            AtelierStorage.save();
            return true;
        }
        return false;
    }

    /**
     * Removes an item from the first section that contains it, applies and saves. On the survival
     * tab one unit is removed: a stack of 3 becomes 2, and a stack of 1 reaches 0, so
     * normalizeSurvivalSection drops it and rebuilds the id list.
     */
    public static boolean removeCreativeSectionItem(CreativeModeTab tab, ItemStack item) {
        if (item.isEmpty() || !canEditCreativeSections(tab)) {
            return false;
        }
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return false;
        }
        TabDefinition definition = AtelierStorage.tab(tabId.toString()).orElse(null);
        if (definition == null) {
            return false;
        }
        String itemId = BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
        for (SectionDefinition section : definition.sections) {
            // If no stack in this section matches on the survival tab, the plain id list is still
            // checked below before the next section.
            if (isSurvivalInventoryTab(tabId)) {
                ensureSurvivalStacks(definition);
                for (ItemStackDefinition stack : section.survivalStacks) {
                    if (!itemId.equals(stack.itemId)) {
                        continue;
                    }
                    stack.count--;
                    normalizeSurvivalSection(section);
                    definition.autoSyncSources = false;
                    apply(definition);
                    AtelierStorage.save();
                    return true;
                }
            }
            // List.remove on an object removes only the first occurrence, so a duplicated id loses
            // one entry per call.
            if (section.items.remove(itemId)) {
                definition.autoSyncSources = false;
                apply(definition);
                AtelierStorage.save();
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the item ids of the tab's original snapshot, skipping empty stacks. The survival tab
     * falls back to the live inventory when no snapshot exists, and an unparsable tab id gives an
     * empty list.
     */
    public static List<String> originalItemIds(TabDefinition definition) {
        try {
            Identifier tabId = Identifier.parse(definition.tabId);
            Collection<ItemStack> items = ORIGINAL_DISPLAY.get(tabId);
            if ((items == null || items.isEmpty()) && isSurvivalInventoryTab(tabId)) {
                items = survivalInventoryStacks();
            }
            if (items == null) {
                return List.of();
            }
            return items.stream()
                    .filter(stack -> !stack.isEmpty())
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                    .toList();
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Replaces a flat survival definition's stacks with what is in the player's storage slots,
     * keeping counts, then normalizes so flatItems matches. Grouped definitions and other tabs are
     * left unchanged; failures are ignored.
     */
    public static void syncSurvivalFlatEditor(TabDefinition definition) {
        if (definition == null || definition.grouped) {
            return;
        }
        try {
            if (!isSurvivalInventoryTab(Identifier.parse(definition.tabId))) {
                return;
            }
            definition.survivalStacks = new ArrayList<>(survivalBackpackStacks().stream()
                    .map(stack -> new ItemStackDefinition(
                            BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                            stack.getCount()))
                    .toList());
            definition.survivalStacksInitialized = true;
            normalizeSurvivalFlat(definition);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Normalizes stacks on the survival tab only: every section when grouped, or the flat list
     * otherwise.
     */
    public static void ensureSurvivalStacks(TabDefinition definition) {
        if (definition == null) {
            return;
        }
        try {
            if (!isSurvivalInventoryTab(Identifier.parse(definition.tabId))) {
                return;
            }
            if (definition.grouped) {
                for (SectionDefinition section : definition.sections) {
                    normalizeSurvivalSection(section);
                }
            } else {
                normalizeSurvivalFlat(definition);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Empties every section and the flat lists of the managed survival tab, applies and saves. The
     * initialized flags are set so normalization will not rebuild stacks from the item id lists
     * later.
     */
    public static boolean clearSurvivalItems(CreativeModeTab tab) {
        if (!isManagedSurvivalTab(tab)) {
            return false;
        }
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId == null) {
            return false;
        }
        TabDefinition definition = AtelierStorage.tab(tabId.toString()).orElse(null);
        if (definition == null) {
            return false;
        }
        for (SectionDefinition section : definition.sections) {
            section.items.clear();
            section.survivalStacks.clear();
            section.survivalStacksInitialized = true;
        }
        definition.flatItems.clear();
        definition.survivalStacks.clear();
        definition.survivalStacksInitialized = true;
        definition.autoSyncSources = false;
        apply(definition);
        AtelierStorage.save();
        return true;
    }

    /**
     * On first use, turns each flat item id into a stack of one; afterwards drops null, blank or
     * non-positive stacks and rewrites flatItems from the stacks so both lists agree. For example,
     * uninitialized flatItems a and b become stacks a×1 and b×1.
     */
    private static void normalizeSurvivalFlat(TabDefinition definition) {
        if (definition.survivalStacks == null) {
            definition.survivalStacks = new ArrayList<>();
        }
        if (!definition.survivalStacksInitialized && definition.flatItems != null) {
            for (String itemId : definition.flatItems) {
                definition.survivalStacks.add(new ItemStackDefinition(itemId, 1));
            }
            definition.survivalStacksInitialized = true;
        }
        definition.survivalStacks.removeIf(stack -> stack == null
                || stack.itemId == null
                || stack.itemId.isBlank()
                || stack.count <= 0);
        definition.flatItems = definition.survivalStacks.stream()
                .map(stack -> stack.itemId)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same normalization as normalizeSurvivalFlat, applied to one section's items and
     * survivalStacks.
     */
    private static void normalizeSurvivalSection(SectionDefinition section) {
        if (section.survivalStacks == null) {
            section.survivalStacks = new ArrayList<>();
        }
        if (!section.survivalStacksInitialized && section.items != null) {
            for (String itemId : section.items) {
                section.survivalStacks.add(new ItemStackDefinition(itemId, 1));
            }
            section.survivalStacksInitialized = true;
        }
        section.survivalStacks.removeIf(stack -> stack == null
                || stack.itemId == null
                || stack.itemId.isBlank()
                || stack.count <= 0);
        section.items = section.survivalStacks.stream()
                .map(stack -> stack.itemId)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Tops up existing partial stacks of the item first, then appends new stacks of at most
     * maxStackSize. Example with maximum 64: an existing stone×60 plus 10 takes 4, leaving 6,
     * which becomes a new stone×6. A count below 1 is treated as 1.
     */
    private static void addSurvivalStack(SectionDefinition section, String itemId, int count, int maxStackSize) {
        int remaining = Math.max(1, count);
        for (ItemStackDefinition stack : section.survivalStacks) {
            if (itemId.equals(stack.itemId) && stack.count < maxStackSize) {
                int moved = Math.min(remaining, maxStackSize - stack.count);
                stack.count += moved;
                remaining -= moved;
                if (remaining == 0) {
                    normalizeSurvivalSection(section);
                    return;
                }
            }
        }
        while (remaining > 0) {
            int moved = Math.min(remaining, maxStackSize);
            section.survivalStacks.add(new ItemStackDefinition(itemId, moved));
            remaining -= moved;
        }
        normalizeSurvivalSection(section);
    }

    /**
     * Copies the tab's display title and icon item id into the definition, and the search bar flag
     * only when the user never configured it; errors leave the definition as it was.
     */
    public static void syncTabMetadata(TabDefinition target) {
        try {
            CreativeModeTab tab = RegistryLookup.tab(Identifier.parse(target.tabId));
            if (tab == null) {
                return;
            }
            target.title = tab.getDisplayName().getString();
            target.iconItem = BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()).toString();
            if (!target.searchBarConfigured) {
                target.searchBar = tab.hasSearchBar();
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The saved hide backup is used only when no sections are registered; registered sections take
     * precedence. The backup is removed either way, so it is used at most once.
     */
    public static void unhide(Identifier tabId, CreativeModeTab tab) {
        Collection<ItemStack> backup = HIDDEN_BACKUPS.remove(tabId);
        if (backup != null && !FancyTabSections.REGISTERED_TABS.containsKey(tabId)) {
            ((CreativeModeTabAccessor) tab).setDisplayItems(backup);
            ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(new LinkedHashSet<>(backup));
        } else if (FancyTabSections.REGISTERED_TABS.containsKey(tabId)) {
            FTSInternal.applyItems(tab);
        }
        refreshCreativeScreen(tab);
    }

    /**
     * Does nothing while suppressed for this tab, or unless the open screen is a creative screen
     * with this tab selected; then it pushes the tab's display items to the screen and rebuilds
     * its widgets.
     */
    public static void refreshCreativeScreen(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        if (tabId != null && SUPPRESSED_SCREEN_REFRESHES.contains(tabId)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (ScreenAccess.current(minecraft) instanceof CreativeModeInventoryScreen screen) {
            if (CreativeModeInventoryScreenAccessor.quasano$getSelectedTab() != tab) {
                return;
            }
            ((CreativeModeInventoryScreenAccessor) screen).quasano$refreshCurrentTabContents(tab.getDisplayItems());
            ((CreativeModeInventoryScreenAccessor) screen).quasano$rebuildWidgets();
        }
    }

    /**
     * Uses grouped import when the source has sections and otherwise imports its items as one
     * section; the chosen method reads the preview again.
     */
    public static SectionDefinition importTab(String sourceId, TabDefinition target) {
        ImportPreview preview = previewImport(sourceId);
        return preview.grouped() ? importGroupedSections(sourceId, target) : importFlatAsSection(sourceId, target);
    }

    /**
     * Describes what an import of a tab would bring: its current grouped sections if any exist
     * (saved layouts are included since preferOriginal is false), otherwise its flat display item
     * ids. Unknown tabs and any failure give the empty preview.
     */
    public static ImportPreview previewImport(String sourceId) {
        try {
            Identifier sourceKey = Identifier.parse(sourceId);
            CreativeModeTab source = RegistryLookup.tab(sourceKey);
            if (source == null) {
                return ImportPreview.EMPTY;
            }
            List<SectionDefinition> sections = readNativeGroupedSections(sourceId, false);
            if (!sections.isEmpty()) {
                List<String> items = new ArrayList<>();
                for (SectionDefinition section : sections) {
                    items.addAll(section.items);
                }
                return new ImportPreview(true, copySections(sections), List.copyOf(items));
            }
            List<String> items = itemIds(source.getDisplayItems());
            return new ImportPreview(false, List.of(), List.copyOf(items));
        } catch (RuntimeException ignored) {
            return ImportPreview.EMPTY;
        }
    }

    /**
     * Appends copies of the source's sections to the target, all sharing one new import instance
     * id, each with a fresh section id. Returns null when the source is not grouped, otherwise the
     * first imported section; a grouped preview always has at least one section.
     */
    public static SectionDefinition importGroupedSections(String sourceId, TabDefinition target) {
        ImportPreview preview = previewImport(sourceId);
        if (!preview.grouped()) {
            return null;
        }
        String importInstanceId = UUID.randomUUID().toString();
        List<SectionDefinition> copies = preview.sections().stream()
                .map(section -> copyForImport(section, sourceId, importInstanceId))
                .toList();
        target.sections.addAll(copies);
        // Fresh UUIDs make clashes unlikely, but ids are still checked against the sections
        // already in the target.
        ensureUniqueSectionIds(target);
        target.customLayout = true;
        target.autoSyncSources = false;
        target.atelierSectionFormat = true;
        target.captureBaseline();
        return copies.getFirst();
    }

    /**
     * Appends the source's item ids to the list as they are, duplicates included.
     */
    public static void importFlatItems(String sourceId, List<String> targetItems) {
        targetItems.addAll(previewImport(sourceId).items());
    }

    /**
     * Imports the source's item ids, flat or grouped, as a single new section marked with source
     * section id "flat" and its own import instance id.
     */
    public static SectionDefinition importFlatAsSection(String sourceId, TabDefinition target) {
        ImportPreview preview = previewImport(sourceId);
        SectionDefinition section = SectionDefinition.create(Component.translatable("gui.quasano.imported_from", sourceId).getString());
        section.sourceTabId = sourceId;
        section.sourceSectionId = "flat";
        section.importInstanceId = UUID.randomUUID().toString();
        section.items = new ArrayList<>(preview.items());
        target.sections.add(section);
        target.customLayout = true;
        target.autoSyncSources = false;
        target.atelierSectionFormat = true;
        target.captureBaseline();
        return section;
    }

    /**
     * Replaces the target's sections with the tab's own original sections and turns automatic sync
     * on; returns false without changes when the tab has no grouped sections.
     */
    public static boolean syncNativeSections(TabDefinition target) {
        List<SectionDefinition> sections = readNativeGroupedSections(target.tabId, true);
        if (sections.isEmpty()) {
            return false;
        }
        target.sections = new ArrayList<>(sections);
        target.customLayout = true;
        target.autoSyncSources = true;
        // The format flag follows what is registered for the tab now, not what the definition
        // claimed.
        target.atelierSectionFormat = isRegisteredAtelierSectionFormat(target.tabId);
        target.captureBaseline();
        return true;
    }

    /**
     * Flat or null definitions count as Atelier format. For grouped tabs the registered sections
     * decide when present, otherwise the stored flag does.
     */
    public static boolean usesAtelierSectionFormat(TabDefinition definition) {
        if (definition == null || !definition.grouped) {
            return true;
        }
        try {
            Identifier tabId = Identifier.parse(definition.tabId);
            List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(tabId);
            if (sections != null && !sections.isEmpty()) {
                return areAtelierSections(sections);
            }
        } catch (RuntimeException ignored) {
        }
        return definition.atelierSectionFormat;
    }

    /**
     * Detaches a grouped tab's sections from their sources and switches the tab
     * to the Atelier section format, then applies it.
     */
    public static boolean convertToAtelierSectionFormat(TabDefinition target) {
        // Returns false for null, flat definitions and definitions already in the format, so a
        // second call changes nothing. Clearing the source ids below means syncSources no longer
        // merges these sections from their sources.
        if (target == null || !target.grouped || usesAtelierSectionFormat(target)) {
            return false;
        }
        target.customLayout = true;
        target.originalPreview = false;
        target.autoSyncSources = false;
        for (SectionDefinition section : target.sections) {
            section.sourceTabId = "";
            section.sourceSectionId = "";
        }
        target.atelierSectionFormat = true;
        target.captureBaseline();
        apply(target);
        return true;
    }

    /**
     * Same as loadOriginalPreview.
     */
    public static boolean restoreOriginal(TabDefinition target) {
        return loadOriginalPreview(target);
    }

    /**
     * Puts the tab back to its unmanaged contents and rewrites the definition to describe them, as
     * a preview of the original. Canvas tabs of this mod have no original and return false, as
     * does an unknown tab or any failure.
     */
    public static boolean loadOriginalPreview(TabDefinition target) {
        try {
            Identifier tabId = Identifier.parse(target.tabId);
            if (tabId.getNamespace().equals("quasano") && tabId.getPath().startsWith("canvas_")) {
                return false;
            }
            CreativeModeTab tab = RegistryLookup.tab(tabId);
            if (tab == null) {
                return false;
            }
            // Capturing first only records something when the tab is not managed, so the snapshots
            // taken before management are kept.
            captureOriginal(tabId, tab);
            List<Section<?>> originalSections = ORIGINAL_FTS_SECTIONS.get(tabId);
            Collection<ItemStack> originalItems = ORIGINAL_DISPLAY.get(tabId);
            target.customLayout = false;
            target.autoSyncSources = false;
            target.searchBarConfigured = false;
            target.atelierSectionFormat = false;
            target.hidden = false;
            HIDDEN_BACKUPS.remove(tabId);
            target.originalPreview = true;
            MANAGED_TABS.remove(tabId);
            FiltersIntegration.clearBindingsFor(tab);
            FiltersIntegration.releaseManagedFilters(tab);
            // Original sections, when captured, are re-registered and converted back into section
            // definitions.
            if (originalSections != null) {
                FancyTabSections.REGISTERED_TABS.put(tabId, originalSections);
                FTSInternal.applyItems(tab);
                target.atelierSectionFormat = areAtelierSections(originalSections);
                target.grouped = true;
                target.flatItems.clear();
                target.sections = new ArrayList<>();
                for (Section<?> section : originalSections) {
                    target.sections.add(fromFancySection(section));
                }
            } else {
                FancyTabSections.REGISTERED_TABS.remove(tabId);
                // Native contents are rebuilt from the game's registries when possible; only when
                // there is no player or connection is the saved snapshot written back.
                if (!rebuildNativeContents(tab) && originalItems != null) {
                    ((CreativeModeTabAccessor) tab).setDisplayItems(originalItems);
                    ((CreativeModeTabAccessor) tab).setDisplayItemsSearchTab(new LinkedHashSet<>(originalItems));
                }
                Collection<ItemStack> refreshedItems = tab.getDisplayItems();
                // The survival tab has no display items of its own, so the live inventory stands
                // in.
                if (refreshedItems.isEmpty() && isSurvivalInventoryTab(tabId)) {
                    refreshedItems = survivalInventoryStacks();
                }
                if (!refreshedItems.isEmpty()) {
                    ORIGINAL_DISPLAY.put(tabId, List.copyOf(refreshedItems));
                }
                // Reading with preferOriginal true avoids reading this tab's own saved layout back
                // as its source.
                List<SectionDefinition> nativeSections = readNativeGroupedSections(target.tabId, true);
                if (!nativeSections.isEmpty()) {
                    target.grouped = true;
                    target.flatItems.clear();
                    target.sections = new ArrayList<>(nativeSections);
                    target.atelierSectionFormat = isRegisteredAtelierSectionFormat(target.tabId);
                } else {
                    target.grouped = false;
                    target.sections.clear();
                    target.flatItems = new ArrayList<>(itemIds(refreshedItems));
                    // The survival tab also keeps per-stack counts from the current items.
                    if (isSurvivalInventoryTab(tabId)) {
                        target.survivalStacks = new ArrayList<>(refreshedItems.stream()
                                .filter(stack -> !stack.isEmpty())
                                .map(stack -> new ItemStackDefinition(
                                        BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                                        stack.getCount()))
                                .toList());
                        target.survivalStacksInitialized = true;
                    }
                }
            }
            syncTabMetadata(target);
            refreshCreativeScreen(tab);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Resolves the definition's tab and captures it; an unparsable id or unknown tab captures
     * nothing.
     */
    private static void captureOriginal(TabDefinition definition) {
        try {
            Identifier tabId = Identifier.parse(definition.tabId);
            CreativeModeTab tab = RegistryLookup.tab(tabId);
            if (tab != null) {
                captureOriginal(tabId, tab);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Records the tab's current items and sections as originals unless it is managed. Items
     * replace any earlier snapshot, while sections keep the first list seen.
     */
    private static void captureOriginal(Identifier tabId, CreativeModeTab tab) {
        Collection<ItemStack> currentItems = tab.getDisplayItems();
        if (!MANAGED_TABS.contains(tabId)) {
            if (!currentItems.isEmpty()) {
                ORIGINAL_DISPLAY.put(tabId, List.copyOf(currentItems));
            } else if (isSurvivalInventoryTab(tabId)) {
                // The survival tab has no display items of its own; capture the
                // local player's inventory as its original contents instead.
                List<ItemStack> inventoryItems = survivalInventoryStacks();
                if (!inventoryItems.isEmpty()) {
                    ORIGINAL_DISPLAY.put(tabId, inventoryItems);
                }
            }
            List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(tabId);
            if (sections != null) {
                ORIGINAL_FTS_SECTIONS.putIfAbsent(tabId, List.copyOf(sections));
            }
        }
    }

    private static boolean isSurvivalInventoryTab(Identifier tabId) {
        return tabId.equals(Identifier.withDefaultNamespace("inventory"));
    }

    /**
     * Copies of every non-empty non-equipment stack, hotbar included; without a player the list is
     * empty.
     */
    private static List<ItemStack> survivalInventoryStacks() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return List.of();
        }
        List<ItemStack> items = new ArrayList<>();
        minecraft.player.getInventory().getNonEquipmentItems().stream()
                .filter(stack -> !stack.isEmpty())
                .map(ItemStack::copy)
                .forEach(items::add);
        return List.copyOf(items);
    }

    /**
     * Returns copies, so changes to the result do not touch the inventory; without a player the
     * list is empty.
     */
    private static List<ItemStack> survivalBackpackStacks() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return List.of();
        }
        List<ItemStack> items = new ArrayList<>();
        NonNullList<ItemStack> nonEquipmentItems = minecraft.player.getInventory().getNonEquipmentItems();
        // Slots 0-8 are the hotbar; only the storage slots 9-35 are read.
        for (int index = 9; index < Math.min(36, nonEquipmentItems.size()); index++) {
            ItemStack stack = nonEquipmentItems.get(index);
            if (!stack.isEmpty()) {
                items.add(stack.copy());
            }
        }
        return List.copyOf(items);
    }

    /**
     * Writes the edited stacks into storage slots 9 to 35 in order and empties the rest. Example:
     * three edited stacks fill slots 9, 10 and 11 and clear 12 to 35; stacks beyond the 27th are
     * not placed. Each slot is also passed to the game mode's creative item handler.
     */
    private static void applySurvivalFlatInventory(TabDefinition definition) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        NonNullList<ItemStack> nonEquipmentItems = minecraft.player.getInventory().getNonEquipmentItems();
        List<ItemStack> editedStacks = survivalStacks(definition.survivalStacks);
        int editedIndex = 0;
        for (int slot = 9; slot < Math.min(36, nonEquipmentItems.size()); slot++) {
            ItemStack replacement = editedIndex < editedStacks.size()
                    ? editedStacks.get(editedIndex++).copy()
                    : ItemStack.EMPTY;
            nonEquipmentItems.set(slot, replacement);
            if (minecraft.gameMode != null) {
                minecraft.gameMode.handleCreativeModeItemAdd(replacement, slot);
            }
        }
        minecraft.player.inventoryMenu.broadcastChanges();
    }

    /**
     * Refreshes the target from its sources when it has a custom layout with automatic sync. Flat
     * tabs outside this mod's namespace take their original item ids, keeping the old list if none
     * exist. Grouped tabs merge fresh sections from every distinct source tab, with the tab itself
     * as the source when no section names one.
     */
    private static void syncSources(TabDefinition target) {
        if (!target.customLayout || !target.autoSyncSources) {
            return;
        }
        if (!target.grouped) {
            Identifier tabId = Identifier.parse(target.tabId);
            if (!tabId.getNamespace().equals("quasano")) {
                List<String> originalItems = originalItemIds(target);
                if (!originalItems.isEmpty()) {
                    target.flatItems = new ArrayList<>(originalItems);
                }
            }
            return;
        }
        boolean synchronizedAnySource = false;
        Set<String> sources = new LinkedHashSet<>();
        for (SectionDefinition section : target.sections) {
            if (section.sourceTabId != null && !section.sourceTabId.isBlank()) {
                sources.add(section.sourceTabId);
            }
        }
        if (sources.isEmpty()) {
            Identifier tabId = Identifier.parse(target.tabId);
            if (!tabId.getNamespace().equals("quasano")) {
                sources.add(target.tabId);
            }
        }

        for (String sourceId : sources) {
            // When the source is the tab itself, its original snapshot is read so the tab does not
            // sync from its own edited output.
            List<SectionDefinition> fresh = readSourceSections(sourceId, sourceId.equals(target.tabId));
            if (!fresh.isEmpty()) {
                mergeSourceSections(target, sourceId, fresh);
                synchronizedAnySource = true;
            }
        }
        if (synchronizedAnySource) {
            // Refresh the baseline after automatic source updates.
            target.captureBaseline();
        }
    }

    /**
     * Merges fresh sections from one source into the target. If no target section came from this
     * source and the source is the tab itself, the fresh sections replace the whole list.
     * Otherwise sections from other sources stay, sections from this source are updated by source
     * section id or dropped if gone, and new source sections are appended with a fresh import
     * instance id; existing order is kept.
     */
    private static void mergeSourceSections(TabDefinition target, String sourceId, List<SectionDefinition> fresh) {
        boolean hasOrigins = target.sections.stream().anyMatch(section -> sourceId.equals(section.sourceTabId));
        if (!hasOrigins && sourceId.equals(target.tabId)) {
            target.sections = new ArrayList<>(fresh.stream().map(SectionDefinition::copy).toList());
            return;
        }

        Map<String, SectionDefinition> freshBySourceId = new HashMap<>();
        for (SectionDefinition section : fresh) {
            // If two fresh sections share a source section id, the later one wins.
            freshBySourceId.put(section.sourceSectionId, section);
        }

        List<SectionDefinition> retained = new ArrayList<>();
        Set<String> representedSourceIds = new HashSet<>();
        for (SectionDefinition section : target.sections) {
            if (!sourceId.equals(section.sourceTabId)) {
                retained.add(section);
                continue;
            }
            SectionDefinition sourceSection = freshBySourceId.get(section.sourceSectionId);
            if (sourceSection == null) {
                continue;
            }
            copySourceSection(sourceSection, section);
            retained.add(section);
            representedSourceIds.add(sourceSection.sourceSectionId);
        }
        for (SectionDefinition sourceSection : fresh) {
            if (representedSourceIds.contains(sourceSection.sourceSectionId)) {
                continue;
            }
            SectionDefinition added = sourceSection.copy();
            added.importInstanceId = UUID.randomUUID().toString();
            retained.add(added);
        }
        target.sections = retained;
    }

    /**
     * Copies appearance, source links and items from a fresh section. Fields not set here, such as
     * id, importInstanceId and sticky, keep the target's values, and a frame time the user
     * configured is kept.
     */
    private static void copySourceSection(SectionDefinition source, SectionDefinition target) {
        target.title = source.title;
        target.bannerColor = source.bannerColor;
        target.bannerBorderColor = source.bannerBorderColor;
        target.bannerBorderEnabled = source.bannerBorderEnabled;
        target.textColor = source.textColor;
        target.textBackgroundColor = source.textBackgroundColor;
        target.textShadow = source.textShadow;
        target.collapsible = source.collapsible;
        target.collapsed = source.collapsed;
        target.texture = source.texture;
        target.spriteTexture = source.spriteTexture;
        target.animatedTexture = source.animatedTexture;
        target.animateOnHover = source.animateOnHover;
        target.animationModeConfigured = source.animationModeConfigured;
        target.animationFrames = source.animationFrames;
        if (!target.animationFrameTimeConfigured) {
            target.animationFrameTimeMs = source.animationFrameTimeMs;
        }
        target.simulatedAnimationId = source.simulatedAnimationId;
        target.sourceTabId = source.sourceTabId;
        target.sourceSectionId = source.sourceSectionId;
        target.items = new ArrayList<>(source.items);
    }

    /**
     * Reads a source tab's sections, falling back to one section with source section id "all"
     * holding every non-empty display item. With preferOriginal the snapshot is used, or the live
     * items when no snapshot exists. Unknown tabs and failures give an empty list.
     */
    private static List<SectionDefinition> readSourceSections(String sourceId, boolean preferOriginal) {
        try {
            Identifier sourceKey = Identifier.parse(sourceId);
            CreativeModeTab source = RegistryLookup.tab(sourceKey);
            if (source == null) {
                return List.of();
            }
            List<SectionDefinition> nativeSections = readNativeGroupedSections(sourceId, preferOriginal);
            if (!nativeSections.isEmpty()) {
                return nativeSections;
            }
            Collection<ItemStack> items = preferOriginal ? ORIGINAL_DISPLAY.get(sourceKey) : source.getDisplayItems();
            if (items == null) {
                items = source.getDisplayItems();
            }
            SectionDefinition section = SectionDefinition.create(Component.translatable("gui.quasano.imported_from", sourceId).getString());
            section.sourceTabId = sourceId;
            section.sourceSectionId = "all";
            for (ItemStack stack : items) {
                if (!stack.isEmpty()) {
                    section.items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                }
            }
            return List.of(section);
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Reads native grouped sections, preferring the originals.
     */
    private static List<SectionDefinition> readSimulatedSections(String sourceId) {
        return readNativeGroupedSections(sourceId, true);
    }

    /**
     * Tries section sources in a fixed order and returns the first non-empty result: a saved
     * grouped layout (only when originals are not preferred and the layout is not an original
     * preview), the filters integration, the gadgets integration, the simulated tab integration,
     * and finally registered sections, either the original snapshot or the live list.
     */
    private static List<SectionDefinition> readNativeGroupedSections(String sourceId, boolean preferOriginal) {
        try {
            Identifier sourceKey = Identifier.parse(sourceId);
            CreativeModeTab source = RegistryLookup.tab(sourceKey);
            if (source == null) {
                return List.of();
            }
            Optional<TabDefinition> savedLayout = AtelierStorage.tab(sourceId)
                    .filter(definition -> !preferOriginal && definition.customLayout && definition.grouped && !definition.originalPreview);
            if (savedLayout.isPresent()) {
                return savedLayoutSections(savedLayout.get(), sourceId);
            }
            List<SectionDefinition> filters = FiltersIntegration.readSections(sourceKey, source);
            if (!filters.isEmpty()) {
                return filters;
            }
            Collection<ItemStack> items = ORIGINAL_DISPLAY.get(sourceKey);
            // The snapshot is used only when originals are preferred and one exists; otherwise the
            // live display items are read.
            if (!preferOriginal || items == null) {
                items = source.getDisplayItems();
            }
            List<SectionDefinition> gadgetsAndGizmos = GadgetsAndGizmosIntegration.readSections(sourceKey, source, items);
            if (!gadgetsAndGizmos.isEmpty()) {
                return gadgetsAndGizmos;
            }
            List<SectionDefinition> simulated = SimulatedTabIntegration.readSections(sourceKey, source, items);
            if (!simulated.isEmpty()) {
                return simulated;
            }
            List<Section<?>> sourceSections = preferOriginal ? ORIGINAL_FTS_SECTIONS.get(sourceKey) : FancyTabSections.REGISTERED_TABS.get(sourceKey);
            if (sourceSections == null || sourceSections.isEmpty()) {
                return List.of();
            }
            List<SectionDefinition> result = new ArrayList<>();
            for (Section<?> section : sourceSections) {
                SectionDefinition copy = fromFancySection(section);
                copy.sourceTabId = sourceId;
                copy.sourceSectionId = section.id().toString();
                result.add(copy);
            }
            return result;
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Rebuilds the tab's contents from the connection's enabled features and registries and the
     * player's permission for operator blocks; returns false when there is no player or
     * connection.
     */
    private static boolean rebuildNativeContents(CreativeModeTab tab) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) {
            return false;
        }
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(
                connection.enabledFeatures(),
                minecraft.player.canUseGameMasterBlocks(),
                connection.registryAccess()));
        return true;
    }

    /**
     * Converts a registered section into a definition: fields read by reflection first, then
     * values read directly from known section types, then the item ids of the non-empty stacks.
     */
    private static SectionDefinition fromFancySection(Section<?> source) {
        SectionDefinition definition = SectionDefinition.create(Component.translatable("gui.quasano.imported_section").getString());
        definition.collapsible = source.collapsible();
        definition.collapsed = definition.collapsible && FTSInternal.isCollapsed(source);
        // Only sections implementing StickySection can be marked sticky.
        definition.sticky = source instanceof StickySection sticky && sticky.isSticky();
        copySectionFields(source, definition);
        if (source instanceof SectionAnimatedTextured animated) {
            definition.title = animated.title.getString();
            definition.texture = resourceField(animated, "texture", definition.texture);
            definition.textColor = animated.textColor;
            definition.textShadow = animated.textShadow;
            definition.spriteTexture = false;
            definition.animatedTexture = true;
            definition.animationModeConfigured = true;
            int frames = intField(animated, "frames", 0);
            float frameTimeMs = floatField(animated, "frameTimeInMS", 0.0F);
            // With at most one frame recorded, frame count comes from the texture itself. Example:
            // frames 0 and frame time 0 on a 162×72 image give 4 frames, and the frame time
            // detected from it.
            if (frames <= 1) {
                AnimationInfo detected = TextureRegistry.animation(definition.texture);
                frames = detected.frames();
                if (frameTimeMs <= 0.0F || !Float.isFinite(frameTimeMs)) {
                    frameTimeMs = detected.frameTimeMs();
                }
            }
            definition.animationFrames = Math.max(1, frames);
            // Frame time falls back to 100 ms when not positive or not finite.
            definition.animationFrameTimeMs = frameTimeMs > 0.0F && Float.isFinite(frameTimeMs) ? frameTimeMs : 100.0F;
        } else if (source instanceof SectionTextured textured) {
            definition.title = textured.title.getString();
            definition.texture = resourceField(textured, "texture", definition.texture);
            definition.textColor = textured.textColor;
            definition.textShadow = textured.textShadow;
        } else if (source instanceof SectionColored colored) {
            definition.title = colored.title.getString();
            definition.bannerColor = colored.bannerColor;
            definition.bannerBorderColor = colored.bannerBorderColor;
            // Colored sections always get the border on, with the section's own border color.
            definition.bannerBorderEnabled = true;
            definition.textColor = colored.textColor;
            definition.textShadow = colored.textShadow;
        }
        for (ItemStack stack : source.items().getStacks()) {
            if (!stack.isEmpty()) {
                definition.items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }
        }
        return definition;
    }

    /**
     * Copies a saved layout's sections and links them to their source, using "quasano/" plus the
     * section id as source section id so later syncs can match them.
     */
    private static List<SectionDefinition> savedLayoutSections(TabDefinition source, String sourceId) {
        List<SectionDefinition> sections = new ArrayList<>();
        for (SectionDefinition sourceSection : source.sections) {
            SectionDefinition copy = sourceSection.copy();
            copy.sourceTabId = sourceId;
            copy.sourceSectionId = "quasano/" + sourceSection.id;
            sections.add(copy);
        }
        return sections;
    }

    /**
     * Returns copies so the preview does not share definition objects with its source.
     */
    private static List<SectionDefinition> copySections(List<SectionDefinition> sections) {
        return sections.stream()
                .map(SectionDefinition::copy)
                .toList();
    }

    /**
     * Keeps the first occurrence of each id and gives missing, blank or duplicate ids a fresh
     * UUID; null sections are skipped. Example: ids a, a and blank keep the first a and give the
     * other two new ids. Returns whether any id changed.
     */
    private static boolean ensureUniqueSectionIds(TabDefinition definition) {
        if (definition == null || definition.sections == null) {
            return false;
        }
        Set<String> ids = new HashSet<>();
        boolean changed = false;
        for (SectionDefinition section : definition.sections) {
            if (section == null || (section.id != null && !section.id.isBlank() && ids.add(section.id))) {
                continue;
            }
            String id;
            do {
                // Replace a missing or duplicate id with a fresh unique one.
                id = UUID.randomUUID().toString();
            } while (!ids.add(id));
            section.id = id;
            changed = true;
        }
        return changed;
    }

    /**
     * Gives each imported section that lacks an import instance id a new one; sections with no
     * source are left alone. Returns whether any changed.
     */
    private static boolean ensureImportInstanceIds(TabDefinition definition) {
        if (definition == null || definition.sections == null) {
            return false;
        }
        boolean changed = false;
        for (SectionDefinition section : definition.sections) {
            if (section != null
                    && section.sourceTabId != null
                    && !section.sourceTabId.isBlank()
                    && (section.importInstanceId == null || section.importInstanceId.isBlank())) {
                section.importInstanceId = UUID.randomUUID().toString();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Copies a section for import with a new id and the given source and instance ids; a missing
     * source section id becomes "quasano/" plus the original id.
     */
    private static SectionDefinition copyForImport(
            SectionDefinition source,
            String sourceId,
            String importInstanceId) {
        SectionDefinition copy = source.copy();
        copy.id = UUID.randomUUID().toString();
        copy.sourceTabId = sourceId;
        copy.importInstanceId = importInstanceId;
        copy.sourceSectionId = source.sourceSectionId == null || source.sourceSectionId.isBlank()
                ? "quasano/" + source.id
                : source.sourceSectionId;
        return copy;
    }

    /**
     * Reads optional fields by name through reflection; any field that is missing or of the wrong
     * type keeps the target's current value. Animation mode counts as configured whenever the
     * result is animated or has more than one frame.
     */
    private static void copySectionFields(Object source, SectionDefinition target) {
        String title = stringField(source, "title", "");
        if (!title.isBlank()) {
            target.title = title;
        }
        target.bannerColor = intField(source, "bannerColor", target.bannerColor);
        // The fallback border is derived from the banner color just read, through
        // effectiveBannerBorderColor.
        target.bannerBorderColor = intField(source, "bannerBorderColor", effectiveBannerBorderColor(target));
        target.bannerBorderEnabled = booleanField(source, "bannerBorderEnabled", target.bannerBorderEnabled);
        target.textColor = intField(source, "textColor", target.textColor);
        target.textBackgroundColor = intField(source, "textBackgroundColor", target.textBackgroundColor);
        target.texture = resourceField(source, "texture", target.texture);
        target.textShadow = booleanField(source, "textShadow", target.textShadow);
        target.spriteTexture = booleanField(source, "spriteTexture", target.spriteTexture);
        target.animatedTexture = booleanField(source, "animatedTexture", target.animatedTexture);
        target.animateOnHover = booleanField(source, "animateOnHover", target.animateOnHover);
        target.sticky = booleanField(source, "sticky", target.sticky);
        target.animationFrames = intField(source, "animationFrames", target.animationFrames);
        target.animationFrameTimeMs = floatField(source, "animationFrameTimeMs", target.animationFrameTimeMs);
        if (target.animatedTexture || target.animationFrames > 1) {
            target.animationModeConfigured = true;
        }
    }

    /**
     * Only an Identifier value is accepted; anything else gives the fallback.
     */
    private static String resourceField(Object source, String name, String fallback) {
        Object value = field(source, name);
        return value instanceof Identifier identifier ? identifier.toString() : fallback;
    }

    /**
     * A Component field gives its plain text, a String as is, anything else the fallback.
     */
    private static String stringField(Object source, String name, String fallback) {
        Object value = field(source, name);
        if (value instanceof Component component) {
            return component.getString();
        }
        return value instanceof String string ? string : fallback;
    }

    private static int intField(Object source, String name, int fallback) {
        Object value = field(source, name);
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static float floatField(Object source, String name, float fallback) {
        Object value = field(source, name);
        return value instanceof Number number ? number.floatValue() : fallback;
    }

    private static boolean booleanField(Object source, String name, boolean fallback) {
        Object value = field(source, name);
        return value instanceof Boolean bool ? bool : fallback;
    }

    /**
     * Looks for the field on the object's class and then each superclass, returning the value from
     * the most specific class that declares it; access failures give null, as does a name no class
     * declares.
     */
    private static Object field(Object source, String name) {
        Class<?> type = source.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(source);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException | RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the live section: stacks first (survival stacks with counts clamped to 1..max when
     * present, otherwise one default stack per id, skipping invalid ids), then the texture and
     * animation setup, then the record.
     */
    private static Section<?> toFancySection(SectionDefinition definition) {
        Identifier id = sectionId(definition);
        Component title = Component.literal(definition.title == null ? "" : definition.title);
        ConglomerateOfItems items = ConglomerateOfItems.create();
        if (definition.survivalStacks != null && !definition.survivalStacks.isEmpty()) {
            for (ItemStackDefinition entry : definition.survivalStacks) {
                try {
                    ItemStack stack = stack(entry.itemId);
                    if (!stack.isEmpty()) {
                        stack.setCount(Math.min(Math.max(1, entry.count), stack.getMaxStackSize()));
                        items.add(stack);
                    }
                } catch (RuntimeException ignored) {
                    // Skip invalid item ids.
                }
            }
        } else {
            for (String itemId : definition.items) {
                try {
                    ItemStack stack = stack(itemId);
                    if (!stack.isEmpty()) {
                        items.add(stack);
                    }
                } catch (RuntimeException ignored) {
                    // Skip invalid item ids.
                }
            }
        }
        items.resolveStacks(null);
        SpriteAnimation spriteAnimation = definition.spriteTexture
                ? TextureRegistry.spriteAnimation(definition.texture, definition.id)
                : null;
        synchronizeAnimationMetadata(definition, spriteAnimation);
        // Texture choice: the loaded sprite sheet, otherwise none for a blank value, otherwise a
        // resource id or a file from the texture directory.
        Identifier texture = spriteAnimation != null
                ? spriteAnimation.texture()
                : definition.texture == null || definition.texture.isBlank() ? null
                : TextureRegistry.resolve(definition.texture, definition.id);
        return new AtelierSection(
                id,
                title,
                definition.bannerColor,
                effectiveBannerBorderColor(definition),
                definition.bannerBorderEnabled,
                definition.textColor,
                definition.textBackgroundColor,
                definition.textShadow,
                definition.collapsible,
                texture,
                definition.spriteTexture && spriteAnimation == null,
                definition.animatedTexture,
                definition.animateOnHover,
                spriteAnimation == null ? SimulatedTabIntegration.animationId(definition) : null,
                Math.max(1, definition.animationFrames),
                Math.max(1.0F, definition.animationFrameTimeMs),
                definition.sticky,
                items
        );
    }

    /**
     * True only when the tab has registered sections and all of them have ids in this mod's
     * section format; bad ids give false.
     */
    private static boolean isRegisteredAtelierSectionFormat(String tabId) {
        try {
            List<Section<?>> sections = FancyTabSections.REGISTERED_TABS.get(Identifier.parse(tabId));
            return sections != null && !sections.isEmpty() && areAtelierSections(sections);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Every id must be in the quasano namespace under "section/", as built by sectionId; an empty
     * collection is false.
     */
    private static boolean areAtelierSections(Collection<Section<?>> sections) {
        return !sections.isEmpty() && sections.stream().allMatch(section -> {
            Identifier id = section.id();
            return id.getNamespace().equals("quasano") && id.getPath().startsWith("section/");
        });
    }

    /**
     * Sets animation fields from the texture. For sprite textures nothing changes if no sheet is
     * found and a configured frame time is kept; for other textures the detected frame time always
     * replaces the old one.
     */
    public static void detectAnimation(SectionDefinition definition) {
        if (definition.spriteTexture) {
            SpriteAnimation animation = TextureRegistry.spriteAnimation(definition.texture, definition.id);
            if (animation == null) {
                return;
            }
            definition.animatedTexture = animation.frames() > 1;
            definition.animateOnHover = false;
            definition.animationModeConfigured = true;
            definition.animationFrames = animation.frames();
            if (!definition.animationFrameTimeConfigured) {
                definition.animationFrameTimeMs = animation.frameTimeMs();
            }
            return;
        }
        AnimationInfo animation = TextureRegistry.animation(definition.texture);
        definition.animatedTexture = animation.frames() > 1;
        definition.animateOnHover = false;
        definition.animationModeConfigured = true;
        definition.animationFrames = animation.frames();
        definition.animationFrameTimeMs = animation.frameTimeMs();
    }

    /**
     * For textures with several frames, switches off sprite drawing and fills frame count and
     * frame time only where they are missing or invalid. Sections with a simulated animation and
     * single-frame textures are left unchanged.
     */
    private static void restoreAnimatedTexture(SectionDefinition definition) {
        if (definition == null || SimulatedTabIntegration.animationId(definition) != null) {
            return;
        }
        AnimationInfo detected = TextureRegistry.animation(definition.texture);
        if (detected.frames() <= 1) {
            return;
        }
        // A texture with several frames is rendered as an animated strip, not as a sprite.
        definition.spriteTexture = false;
        if (definition.animationFrames <= 1) {
            definition.animationFrames = detected.frames();
        }
        if (definition.animationFrameTimeMs <= 0.0F || !Float.isFinite(definition.animationFrameTimeMs)) {
            definition.animationFrameTimeMs = detected.frameTimeMs();
        }
    }

    /**
     * True when the definition is already animated, has several frames, has a simulated animation,
     * or uses a non-sprite texture with several frames.
     */
    public static boolean supportsAnimation(SectionDefinition definition) {
        if (definition == null) {
            return false;
        }
        if (definition.animatedTexture
                || definition.animationFrames > 1
                || SimulatedTabIntegration.animationId(definition) != null) {
            return true;
        }
        return !definition.spriteTexture && TextureRegistry.animation(definition.texture).frames() > 1;
    }

    /**
     * Sprite textures only: copies frame count and, unless configured, frame time from the loaded
     * sheet.
     */
    public static void synchronizeAnimationMetadata(SectionDefinition definition) {
        if (definition == null || !definition.spriteTexture) {
            return;
        }
        synchronizeAnimationMetadata(definition, TextureRegistry.spriteAnimation(definition.texture, definition.id));
    }

    /**
     * Draws the current frame of a sprite sheet and returns true; returns false when the
     * definition is not a sprite texture or no sheet loads, so the caller can draw it some other
     * way.
     */
    public static boolean renderSpriteAnimation(
            GuiGraphicsExtractor graphics,
            SectionDefinition definition,
            int x,
            int y,
            int width,
            int height,
            boolean hovering) {
        if (definition == null || !definition.spriteTexture) {
            return false;
        }
        SpriteAnimation animation = TextureRegistry.spriteAnimation(definition.texture, definition.id);
        if (animation == null) {
            return false;
        }
        synchronizeAnimationMetadata(definition, animation);
        int frame = definition.animatedTexture
                ? animationFrame(definition.id, definition.animationFrameTimeMs, animation.frames(),
                definition.animateOnHover, hovering)
                : 0;
        // Each frame is a 162x18 strip of the sprite sheet.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                animation.texture(),
                x,
                y,
                0.0F,
                frame * 18.0F,
                width,
                height,
                162,
                animation.textureHeight()
        );
        return true;
    }

    /**
     * Frame count always follows the sheet, while frame time changes only when the user has not
     * configured it.
     */
    private static void synchronizeAnimationMetadata(SectionDefinition definition, SpriteAnimation animation) {
        if (definition == null || animation == null) {
            return;
        }
        definition.animationFrames = animation.frames();
        if (!definition.animationFrameTimeConfigured) {
            definition.animationFrameTimeMs = animation.frameTimeMs();
        }
    }

    /**
     * Frame from wall-clock time, so all sections with the same frame time stay in step. Example:
     * interval 100 ms, 4 frames, time 12345 ms gives 123 % 4 = 3.
     */
    private static int frameIndex(float frameTimeMs, int frames) {
        long interval = Math.max(1L, Math.round(frameTimeMs));
        return (int) ((System.currentTimeMillis() / interval) % Math.max(1, frames));
    }

    /**
     * A non-animated definition always shows frame 0.
     */
    public static int previewAnimationFrame(SectionDefinition definition, boolean hovering) {
        if (definition == null || !definition.animatedTexture) {
            return 0;
        }
        return animationFrame(definition.id, definition.animationFrameTimeMs, definition.animationFrames,
                definition.animateOnHover, hovering);
    }

    /**
     * Without hover mode the frame follows the clock and any hover state is dropped, so switching
     * back to hover restarts at frame 0. In hover mode, play time grows only across calls where
     * the previous call saw the mouse over the banner. Example: 250 ms of hovering at 100 ms per
     * frame with 4 frames gives frame 2.
     */
    private static int animationFrame(String animationId, float frameTimeMs, int frames, boolean animateOnHover, boolean hovering) {
        if (!animateOnHover) {
            HOVER_ANIMATIONS.remove(animationId);
            return frameIndex(frameTimeMs, frames);
        }
        long now = System.currentTimeMillis();
        HoverAnimationState state = HOVER_ANIMATIONS.computeIfAbsent(animationId, ignored -> new HoverAnimationState(now));
        if (state.playing) {
            state.activeMillis += Math.max(0L, now - state.lastUpdated);
        }
        state.playing = hovering;
        state.lastUpdated = now;
        long interval = Math.max(1L, Math.round(frameTimeMs));
        return (int) ((state.activeMillis / interval) % Math.max(1, frames));
    }

    /**
     * Result of previewImport: whether the source is grouped, its section copies when it is, and
     * all item ids in display order.
     */
    public record ImportPreview(
            boolean grouped,
            List<SectionDefinition> sections,
            List<String> items) {
        /**
         * Returned for unknown source tabs and failures.
         */
        private static final ImportPreview EMPTY = new ImportPreview(false, List.of(), List.of());
    }

    /**
     * Loads banner textures from the config directory or resource packs and detects animation
     * strips in them.
     */
    private static final class TextureRegistry {
        /**
         * User textures live in the quasano/textures folder of the config directory.
         */
        private static final Path TEXTURE_DIR = FMLPaths.CONFIGDIR.get().resolve("quasano").resolve("textures");
        /**
         * Loaded sprite sheets keyed by section id and sprite id; only successful loads are
         * cached, so a failed lookup is tried again on the next call.
         */
        private static final Map<String, SpriteAnimation> SPRITE_ANIMATIONS = new HashMap<>();

        /**
         * A value containing a colon is used as a resource id. Otherwise it is a path inside the
         * texture directory; paths that leave it after normalization, such as ../x.png, or that
         * are not regular files give the missing texture. Each call re-reads the file and
         * registers it under an id made from the section id with dashes turned into underscores.
         */
        private static Identifier resolve(String value, String sectionId) {
            if (value.contains(":")) {
                return Identifier.parse(value);
            }
            Path file = TEXTURE_DIR.resolve(value).normalize();
            if (!file.startsWith(TEXTURE_DIR.normalize()) || !Files.isRegularFile(file)) {
                // Only regular files inside the texture directory are loaded.
                return Identifier.fromNamespaceAndPath("quasano", "textures/gui/missing.png");
            }
            try (InputStream input = Files.newInputStream(file)) {
                NativeImage image = NativeImage.read(input);
                Identifier id = Identifier.fromNamespaceAndPath("quasano", "user/" + sectionId.replace('-', '_'));
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(() -> id.toString(), image));
                return id;
            } catch (IOException | RuntimeException exception) {
                return Identifier.fromNamespaceAndPath("quasano", "textures/gui/missing.png");
            }
        }

        /**
         * Frame info for a resource or a file in the texture directory; blank values, missing
         * files and read errors count as a still single frame.
         */
        private static AnimationInfo animation(String value) {
            if (value == null || value.isBlank()) {
                return AnimationInfo.STILL;
            }
            try {
                if (value.contains(":")) {
                    Identifier resourceId = Identifier.parse(value);
                    Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(resourceId);
                    if (resource.isEmpty()) {
                        return AnimationInfo.STILL;
                    }
                    try (InputStream input = resource.get().open()) {
                        return animation(NativeImage.read(input));
                    }
                }
                Path file = TEXTURE_DIR.resolve(value).normalize();
                if (!file.startsWith(TEXTURE_DIR.normalize()) || !Files.isRegularFile(file)) {
                    return AnimationInfo.STILL;
                }
                try (InputStream input = Files.newInputStream(file)) {
                    return animation(NativeImage.read(input));
                }
            } catch (IOException | RuntimeException ignored) {
                return AnimationInfo.STILL;
            }
        }

        /**
         * Looks up and caches a sprite sheet for a section. A path starting with textures/ is used
         * as is; otherwise the GUI sprites path and then the plain textures path are tried, so
         * minecraft:foo tries textures/gui/sprites/foo.png and then textures/foo.png.
         */
        private static SpriteAnimation spriteAnimation(String value, String sectionId) {
            if (value == null || value.isBlank() || sectionId == null || sectionId.isBlank()) {
                return null;
            }
            Identifier spriteId;
            try {
                spriteId = Identifier.parse(value);
            } catch (RuntimeException ignored) {
                return null;
            }
            String cacheKey = sectionId + "|" + spriteId;
            SpriteAnimation cached = SPRITE_ANIMATIONS.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            List<Identifier> candidates = spriteId.getPath().startsWith("textures/")
                    ? List.of(spriteId)
                    : List.of(
                    Identifier.fromNamespaceAndPath(
                            spriteId.getNamespace(),
                            "textures/gui/sprites/" + spriteId.getPath() + ".png"),
                    Identifier.fromNamespaceAndPath(
                            spriteId.getNamespace(),
                            "textures/" + spriteId.getPath() + ".png"));
            for (Identifier candidate : candidates) {
                try {
                    Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(candidate);
                    if (resource.isEmpty()) {
                        continue;
                    }
                    NativeImage image;
                    try (InputStream input = resource.get().open()) {
                        image = NativeImage.read(input);
                    }
                    // A sheet must be 162 wide with a height that is a multiple of 18 greater than
                    // 18; for example 162×90 gives 5 frames.
                    if (image.getWidth() != 162
                            || image.getHeight() <= 18
                            || image.getHeight() % 18 != 0) {
                        // Rejected images are closed here since no texture takes them.
                        image.close();
                        continue;
                    }
                    Identifier textureId = Identifier.fromNamespaceAndPath(
                            "quasano",
                            "sprite/" + sectionId.replace('-', '_'));
                    Minecraft.getInstance().getTextureManager().register(
                            textureId,
                            new DynamicTexture(() -> textureId.toString(), image));
                    SpriteAnimation animation = new SpriteAnimation(
                            textureId,
                            image.getHeight() / 18,
                            image.getHeight(),
                            spriteFrameTime(candidate));
                    SPRITE_ANIMATIONS.put(cacheKey, animation);
                    return animation;
                } catch (IOException | RuntimeException ignored) {
                    // Try the next standard sprite path.
                }
            }
            return null;
        }

        /**
         * Reads the frame time from the .mcmeta file next to the texture. Its frametime counts
         * game ticks of 50 ms, so frametime 2 gives 100 ms; values below 1 count as 1, and a
         * missing file, field or read error gives 100 ms.
         */
        private static float spriteFrameTime(Identifier texture) {
            try {
                Identifier metadata = Identifier.fromNamespaceAndPath(
                        texture.getNamespace(),
                        texture.getPath() + ".mcmeta");
                Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(metadata);
                if (resource.isEmpty()) {
                    return 100.0F;
                }
                try (InputStream input = resource.get().open();
                     InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject animation = root.getAsJsonObject("animation");
                    if (animation == null || !animation.has("frametime")) {
                        return 100.0F;
                    }
                    return Math.max(1, animation.get("frametime").getAsInt()) * 50.0F;
                }
            } catch (IOException | RuntimeException ignored) {
                return 100.0F;
            }
        }

        /**
         * Same 162-wide, multiple-of-18 rule as sprite sheets, always with 100 ms frames. The
         * image is closed when done, as it is only measured.
         */
        private static AnimationInfo animation(NativeImage image) {
            try (image) {
                if (image.getWidth() != 162 || image.getHeight() <= 18 || image.getHeight() % 18 != 0) {
                    return AnimationInfo.STILL;
                }
                return new AnimationInfo(image.getHeight() / 18, 100.0F);
            }
        }
    }

    private record AnimationInfo(int frames, float frameTimeMs) {
        /**
         * One frame at 100 ms, used when no animation can be detected.
         */
        private static final AnimationInfo STILL = new AnimationInfo(1, 100.0F);
    }

    /**
     * A registered sprite sheet with its frame count, full pixel height and frame time.
     */
    private record SpriteAnimation(Identifier texture, int frames, int textureHeight, float frameTimeMs) {
    }

    /**
     * Derived section id used in registrations and filter bindings; for example id ab-cd becomes
     * quasano:section/ab_cd.
     */
    private static Identifier sectionId(SectionDefinition definition) {
        return Identifier.fromNamespaceAndPath("quasano", "section/" + definition.id.replace('-', '_'));
    }

    /**
     * Returns an empty stack for a well-formed id that is not a registered item; a malformed id
     * throws from Identifier.parse, which callers catch.
     */
    private static ItemStack stack(String id) {
        Identifier itemId = Identifier.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return ItemStack.EMPTY;
        }
        return RegistryLookup.item(itemId).getDefaultInstance();
    }

    /**
     * Default stacks for the ids in order, skipping unknown or malformed ids.
     */
    private static List<ItemStack> stacks(List<String> itemIds) {
        List<ItemStack> items = new ArrayList<>();
        for (String itemId : itemIds) {
            try {
                ItemStack stack = stack(itemId);
                if (!stack.isEmpty()) {
                    items.add(stack);
                }
            } catch (RuntimeException ignored) {
                // Skip invalid item ids.
            }
        }
        return items;
    }

    /**
     * Stacks with their counts clamped to 1..max stack size: count 100 of an item that stacks to
     * 64 becomes 64, count 0 becomes 1. Null entries and invalid ids are skipped.
     */
    private static List<ItemStack> survivalStacks(List<ItemStackDefinition> stackDefinitions) {
        List<ItemStack> items = new ArrayList<>();
        if (stackDefinitions == null) {
            return items;
        }
        for (ItemStackDefinition definition : stackDefinitions) {
            if (definition == null) {
                continue;
            }
            try {
                ItemStack stack = stack(definition.itemId);
                if (!stack.isEmpty()) {
                    stack.setCount(Math.min(Math.max(1, definition.count), stack.getMaxStackSize()));
                    items.add(stack);
                }
            } catch (RuntimeException ignored) {
                // Skip invalid item ids.
            }
        }
        return items;
    }

    /**
     * Hover play time for one animation: milliseconds played so far, the time of the last update,
     * and whether the mouse was over the banner at that update.
     */
    private static final class HoverAnimationState {
        private long activeMillis;
        private long lastUpdated;
        private boolean playing;

        private HoverAnimationState(long lastUpdated) {
            this.lastUpdated = lastUpdated;
        }
    }

    /**
     * Registry ids of the non-empty stacks, in order.
     */
    private static List<String> itemIds(Collection<ItemStack> items) {
        return items.stream()
                .filter(stack -> !stack.isEmpty())
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
                .toList();
    }

    /**
     * An explicit border color wins; otherwise the banner color brightened by 20 percent, with a
     * fixed base color when the definition is null.
     */
    public static int effectiveBannerBorderColor(SectionDefinition definition) {
        if (definition != null && definition.bannerBorderColor != null) {
            return definition.bannerBorderColor;
        }
        int color = definition == null ? 0xFF2B2D42 : definition.bannerColor;
        return brighten(color, 0.20F);
    }

    /**
     * Moves each color channel toward 255 by the given fraction and keeps alpha. Example: red 128
     * at 0.20 gains (255 - 128) × 0.2 = 25.4, truncated to 25, giving 153.
     */
    private static int brighten(int color, float amount) {
        int alpha = color >>> 24 & 0xFF;
        int red = color >>> 16 & 0xFF;
        int green = color >>> 8 & 0xFF;
        int blue = color & 0xFF;
        red += (int) ((255 - red) * amount);
        green += (int) ((255 - green) * amount);
        blue += (int) ((255 - blue) * amount);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Section drawn by this class as a 162×18 banner with a title; which texture mode it uses is
     * fixed by toFancySection.
     */
    private record AtelierSection(
            Identifier id,
            Component title,
            int bannerColor,
            int bannerBorderColor,
            boolean bannerBorderEnabled,
            int textColor,
            int textBackgroundColor,
            boolean textShadow,
            boolean collapsible,
            Identifier texture,
            boolean spriteTexture,
            boolean animatedTexture,
            boolean animateOnHover,
            Identifier simulatedAnimationId,
            int animationFrames,
            float animationFrameTimeMs,
            boolean sticky,
            ConglomerateOfItems items) implements Section<AtelierSection>, StickySection {

        @Override
        public boolean isSticky() {
            return sticky;
        }

        /**
         * Draws the banner in one of four modes: plain color fill, sprite via blitSprite, animated
         * strip, or a still texture. An enabled border is a full-size fill with the banner inset
         * by one pixel on each side.
         */
        @Override
        public void render(GuiGraphicsExtractor graphics, Font font, int x, int y) {
            if (texture == null) {
                if (bannerBorderEnabled) {
                    graphics.fill(x, y, x + 162, y + 18, bannerBorderColor);
                    graphics.fill(x + 1, y + 1, x + 161, y + 17, bannerColor);
                } else {
                    graphics.fill(x, y, x + 162, y + 18, bannerColor);
                }
            } else if (spriteTexture) {
                if (bannerBorderEnabled) {
                    graphics.fill(x, y, x + 162, y + 18, bannerBorderColor);
                }
                // The simulated animation is started or stopped on every render, depending on
                // hover when animateOnHover is set.
                if (simulatedAnimationId != null) {
                    boolean playing = animatedTexture && (!animateOnHover || mouseOver(x, y, 162, 18));
                    SimulatedTabIntegration.setSectionPlaying(simulatedAnimationId, playing);
                }
                graphics.blitSprite(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        x + (bannerBorderEnabled ? 1 : 0),
                        y + (bannerBorderEnabled ? 1 : 0),
                        bannerBorderEnabled ? 160 : 162,
                        bannerBorderEnabled ? 16 : 18
                );
            } else if (animatedTexture) {
                if (bannerBorderEnabled) {
                    graphics.fill(x, y, x + 162, y + 18, bannerBorderColor);
                }
                // Hover play state is keyed by this section's id, so each section animates on its
                // own.
                int frame = animationFrame(id.toString(), animationFrameTimeMs, animationFrames,
                        animateOnHover, mouseOver(x, y, 162, 18));
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        x + (bannerBorderEnabled ? 1 : 0),
                        y + (bannerBorderEnabled ? 1 : 0),
                        0.0F,
                        frame * 18.0F,
                        bannerBorderEnabled ? 160 : 162,
                        bannerBorderEnabled ? 16 : 18,
                        162,
                        18 * animationFrames
                );
            } else {
                if (bannerBorderEnabled) {
                    graphics.fill(x, y, x + 162, y + 18, bannerBorderColor);
                }
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        x + (bannerBorderEnabled ? 1 : 0),
                        y + (bannerBorderEnabled ? 1 : 0),
                        0.0F,
                        0.0F,
                        bannerBorderEnabled ? 160 : 162,
                        bannerBorderEnabled ? 16 : 18,
                        162,
                        18
                );
            }
            // The text background is drawn only when its alpha byte is non-zero; the box fits the
            // title width plus a few pixels of padding.
            if ((textBackgroundColor >>> 24) != 0) {
                graphics.fill(x + 3, y + 3, x + 7 + font.width(title), y + 15, textBackgroundColor);
            }
            graphics.text(font, title, x + 4, y + 5, textColor, textShadow);
        }

        /**
         * Converts the window cursor position into GUI coordinates using the ratio of screen size
         * to window size; false when no screen is open.
         */
        private static boolean mouseOver(int x, int y, int width, int height) {
            Minecraft minecraft = Minecraft.getInstance();
            Screen screen = ScreenAccess.current(minecraft);
            if (screen == null) {
                return false;
            }
            double mouseX = minecraft.mouseHandler.xpos() * screen.width / minecraft.getWindow().getScreenWidth();
            double mouseY = minecraft.mouseHandler.ypos() * screen.height / minecraft.getWindow().getScreenHeight();
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        /**
         * Moves each color channel toward 255 by the given fraction and keeps alpha, the same way
         * as the outer brighten.
         */
        private static int brighten(int color, float amount) {
            int alpha = color >>> 24 & 0xFF;
            int red = color >>> 16 & 0xFF;
            int green = color >>> 8 & 0xFF;
            int blue = color & 0xFF;
            red += (int) ((255 - red) * amount);
            green += (int) ((255 - green) * amount);
            blue += (int) ((255 - blue) * amount);
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    /**
     * Placeholder registered when a search matches nothing: it holds no items, cannot be collapsed
     * and draws nothing.
     */
    private record SearchEmptySection(
            Identifier id,
            ConglomerateOfItems items) implements Section<SearchEmptySection> {

        @Override
        public boolean collapsible() {
            return false;
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        }
    }
}
