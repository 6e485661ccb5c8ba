/*
 * Runs a client-side editor for one creative-style tab definition at a time. The tab shows either
 * grouped sections, each with its own items and banner styling, or one flat item list. The tab
 * whose id is "minecraft:inventory" gets a survival layout with counted stacks instead of bare
 * item ids. Every change mutates the shared `definition` and is followed by `rebuild()`, which
 * recreates all widgets from it. Text typed into the edit boxes only reaches the definition
 * through `commit()`, so actions call it before they switch sections or tabs. All drawing and
 * hit-testing happens in a scaled panel space, and mouse input is divided by `guiScale()` before
 * any lookup.
 */
package dev.quasano.client.screen;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.bridge.SimulatedTabIntegration;
import dev.quasano.client.ScreenAccess;
import dev.quasano.data.AtelierStorage;
import dev.quasano.data.ItemStackDefinition;
import dev.quasano.data.SectionDefinition;
import dev.quasano.data.TabDefinition;
import dev.quasano.port26.RegistryLookup;
import dev.quasano.tab.AtelierTabs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Every layout coordinate below is an offset from `left()` and `top()` in scaled panel space, not
 * in raw screen pixels.
 */
public final class QuasaNoScreen extends Screen {
    private static final int PANEL_WIDTH = 620;
    private static final int PANEL_HEIGHT = 390;
    /**
     * The edit grid is 9 columns by 6 rows, and a cell's list index is `(itemRowScroll + row) *
     * GRID_COLUMNS + column`.
     */
    private static final int GRID_COLUMNS = 9;
    private static final int GRID_ROWS = 6;
    /**
     * The catalog shows 14 × 10 = 140 items at once and scrolls by whole rows of 14.
     */
    private static final int CATALOG_COLUMNS = 14;
    private static final int CATALOG_ROWS = 10;
    /**
     * SLOT is the 18-pixel pitch of the catalog and the icon slot.
     */
    private static final int SLOT = 18;
    /**
     * Edit-grid cells sit 20 pixels apart but are drawn only 17 pixels wide (GRID_SLOT_SIZE). The
     * 3-pixel gap to the right of and below each cell is what `itemInsertionAt` treats as an
     * insertion point.
     */
    private static final int GRID_SLOT = 20;
    private static final int GRID_SLOT_SIZE = 17;
    /**
     * The survival layout shows only 3 rows of the 9-column grid, so its scroll limit is computed
     * against 3 visible rows rather than 6.
     */
    private static final int SURVIVAL_GRID_ROWS = 3;

    /**
     * The tab being edited. `init` sets it when it is null, and the new-canvas, picker and import
     * actions replace it; most methods dereference it without a null check.
     */
    private TabDefinition definition;
    /**
     * Index into `definition.sections`. It can point past the end after sections are removed or
     * replaced, which is why `currentSection()` checks bounds before every lookup.
     */
    private int selectedSection;
    /**
     * Index of the first section card drawn. At most 7 cards are visible, starting here.
     */
    private int sectionScroll;
    /**
     * Rows of the edit grid scrolled out of view. Most edits reset it to 0 so the grid is never
     * left scrolled past a shorter list.
     */
    private int itemRowScroll;
    /**
     * Item offset into the filtered catalog, not a row number. Scrolling moves it by
     * `CATALOG_COLUMNS` at a time.
     */
    private int catalogScroll;
    /**
     * Index of the section card being dragged with the left button, or -1 when no drag is in
     * progress.
     */
    private int draggingSection = -1;
    /**
     * Distance from the card's top to the press point. The floating card is drawn at mouse y minus
     * this value, so it stays under the cursor where it was grabbed.
     */
    private int draggingSectionOffset;
    /**
     * The stack held on the cursor. It is filled from the catalog or picked out of a grid, and the
     * icon slot, the grids and the catalog all read or replace it.
     */
    private ItemStack carriedItem = ItemStack.EMPTY;
    private Component status = Component.translatable("gui.quasano.choose_item");

    /**
     * These boxes are created anew on every rebuild; `commit()` reads them and
     * `syncSectionFields()` fills them.
     */
    private EditBox tabTitle;
    private EditBox sectionTitle;
    private EditBox bannerColor;
    private EditBox bannerBorderColor;
    private EditBox textColor;
    private EditBox textBackgroundColor;
    private EditBox texture;
    private EditBox animationFrameTime;
    private EditBox itemFilter;

    public QuasaNoScreen() {
        super(Component.translatable("gui.quasano.title"));
    }

    @Override
    protected void init() {
        // Once a definition has been chosen, it is kept when `init` runs again for this screen
        // instance, for example on resize or when a sub-screen returns here.
        if (this.definition == null) {
            // Fallback order: the last opened tab, then the first stored tab, then a freshly
            // allocated canvas.
            this.definition = AtelierStorage.lastOpenedTab()
                    .orElseGet(() -> AtelierStorage.state().tabs.values().stream()
                            .findFirst()
                            .orElseGet(this::newCanvas));
        }
        AtelierBridge.syncSurvivalFlatEditor(this.definition);
        // Records the chosen tab as last opened and saves, so the next open starts here.
        rememberSelection();
        rebuild();
    }

    /**
     * Clears and recreates every widget from the current definition, so button labels such as
     * on/off toggles and the active flags always match the state. Each new edit box starts from
     * the definition's values, so any typed text not yet committed is lost; callers that care run
     * `commit()` first.
     */
    private void rebuild() {
        this.clearWidgets();
        int left = left();
        int top = top();
        // The survival layout cannot have a search bar. It is forced off here, and
        // `searchBarConfigured` records that as an explicit setting.
        if (isSurvivalInventoryLayout()) {
            this.definition.searchBar = false;
            this.definition.searchBarConfigured = true;
        }

        this.tabTitle = addRenderableWidget(new EditBox(this.font, left + 8, top + 64, 150, 18,
                Component.translatable("gui.quasano.tab_name")));
        this.tabTitle.setValue(this.definition.title == null ? "" : this.definition.title);
        // Writes the tab title on every keystroke, and does so only when the text differs, so just
        // opening the screen does not mark the tab edited. `commit()` later stores the trimmed
        // form.
        this.tabTitle.setResponder(value -> {
            if (!value.equals(this.definition.title)) {
                markEdited();
                this.definition.title = value;
            }
        });
        this.sectionTitle = addRenderableWidget(new EditBox(this.font, left + 170, top + 274, 110, 18, Component.translatable("gui.quasano.section_title")));
        this.animationFrameTime = addRenderableWidget(new EditBox(this.font, left + 286, top + 274, 56, 18,
                Component.translatable("gui.quasano.animation_frame_time")));
        // Seven characters fit the largest value `parseFrameTime` accepts, "60000.0".
        this.animationFrameTime.setMaxLength(7);
        this.bannerColor = addRenderableWidget(new EditBox(this.font, left + 170, top + 315, 42, 18, Component.translatable("gui.quasano.section_background")));
        this.bannerBorderColor = addRenderableWidget(new EditBox(this.font, left + 214, top + 315, 42, 18,
                Component.translatable("gui.quasano.banner_border")));
        this.textColor = addRenderableWidget(new EditBox(this.font, left + 258, top + 315, 42, 18, Component.translatable("gui.quasano.text_color")));
        this.textBackgroundColor = addRenderableWidget(new EditBox(this.font, left + 302, top + 315, 42, 18, Component.translatable("gui.quasano.text_background")));
        this.texture = addRenderableWidget(new EditBox(this.font, left + 170, top + 356, 54, 18, Component.translatable("gui.quasano.texture")));
        this.texture.setMaxLength(256);
        this.itemFilter = addRenderableWidget(new EditBox(this.font, left + 350, top + 116, 252, 18, Component.translatable("gui.quasano.filter_items")));
        // A new filter can shrink the catalog, so the offset goes back to the first item rather
        // than pointing past the filtered list.
        this.itemFilter.setResponder(value -> this.catalogScroll = 0);
        // Must run after all section boxes above exist, because it sets their values and active
        // and visible flags.
        syncSectionFields();

        Button searchToggle = addRenderableWidget(Button.builder(
                Component.translatable(this.definition.searchBar ? "gui.quasano.search_bar_on" : "gui.quasano.search_bar_off"),
                button -> toggleSearchBar()).bounds(left + 170, top + 64, 116, 18).build());
        // The toggle is disabled in the survival layout because `rebuild` forces the search bar
        // off there anyway.
        searchToggle.active = !isSurvivalInventoryLayout();

        Button convertFormat = addRenderableWidget(Button.builder(
                Component.translatable("gui.quasano.convert_format"),
                button -> convertSectionFormat()).bounds(left + 290, top + 64, 132, 18).build());
        // Conversion is offered only for grouped tabs that are not already in the Atelier section
        // format.
        convertFormat.active = this.definition.grouped && !AtelierBridge.usesAtelierSectionFormat(this.definition);

        // Commits first so typed text is saved onto the old definition before `definition` points
        // at the new canvas.
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.new_canvas"), button -> {
            commit();
            this.definition = newCanvas();
            rememberSelection();
            this.selectedSection = 0;
            rebuild();
        }).bounds(left + 8, top + 28, 62, 20).build());
        // The three picker buttons share `openPicker` and differ only in the handler that receives
        // the chosen tab id.
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.select_sync"), button -> openPicker(this::openExisting,
                Component.translatable("gui.quasano.select_editor_tab"))).bounds(left + 72, top + 28, 75, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.import_tab"), button -> openPicker(this::importFrom,
                Component.translatable("gui.quasano.import_source_tab"))).bounds(left + 149, top + 28, 67, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.import_hide"), button -> openPicker(this::importAndHide,
                Component.translatable("gui.quasano.import_hide_source_tab"))).bounds(left + 218, top + 28, 78, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.manage_hidden"),
                button -> ScreenAccess.open(this.minecraft, new HiddenTabsScreen(this))).bounds(left + 298, top + 28, 65, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.tab_order"),
                button -> ScreenAccess.open(this.minecraft, new TabOrderScreen(this))).bounds(left + 365, top + 28, 64, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.apply"), button -> apply()).bounds(left + 431, top + 28, 68, 20).build());
        addRenderableWidget(Button.builder(Component.translatable(this.definition.hidden ? "gui.quasano.unhide" : "gui.quasano.hide"),
                button -> toggleHidden()).bounds(left + 501, top + 28, 78, 20).build());

        // Grouped tabs get section management and grouped undo or redo. Flat tabs get flat undo or
        // redo and a clear button instead.
        if (this.definition.grouped) {
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.add_section"), button -> {
                commit();
                recordGroupedUndo();
                this.definition.addSection(Component.translatable("gui.quasano.new_section").getString());
                this.selectedSection = this.definition.sections.size() - 1;
                this.itemRowScroll = 0;
                rebuild();
            }).bounds(left + 8, top + 320, 70, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.delete_section"), button -> deleteSection())
                    .bounds(left + 80, top + 320, 78, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.undo"), button -> undoGrouped())
                    .bounds(left + 8, top + 344, 70, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.redo"), button -> redoGrouped())
                    .bounds(left + 80, top + 344, 78, 20).build());
            // The label reflects the selected section's collapsed flag. The button is disabled
            // when no section is selected, which also keeps `toggleSectionCollapsed` from being
            // reached with no target.
            Button visibility = addRenderableWidget(Button.builder(Component.translatable(currentSection() != null && currentSection().collapsed
                            ? "gui.quasano.section_hidden" : "gui.quasano.section_shown"),
                    button -> toggleSectionCollapsed()).bounds(left + 278, top + 356, 54, 18).build());
            visibility.active = currentSection() != null;
            Button animation = addRenderableWidget(Button.builder(animationLabel(), button -> cycleAnimation())
                    .bounds(left + 228, top + 356, 44, 18).build());
            // Whether the section can animate is decided by the bridge, so this button can be
            // disabled even when a section is selected.
            animation.active = supportsAnimation(currentSection());
            Button sticky = addRenderableWidget(Button.builder(Component.translatable(currentSection() != null && currentSection().sticky
                            ? "gui.quasano.sticky_on" : "gui.quasano.sticky_off"),
                    button -> toggleSectionSticky()).bounds(left + 350, top + 344, 110, 18).build());
            sticky.active = currentSection() != null;
            Button border = addRenderableWidget(Button.builder(Component.translatable(currentSection() != null
                            && currentSection().bannerBorderEnabled ? "gui.quasano.border_on" : "gui.quasano.border_off"),
                    button -> toggleBannerBorder()).bounds(left + 350, top + 366, 110, 18).build());
            border.active = currentSection() != null;
        } else {
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.undo"), button -> undoFlat())
                    .bounds(left + 8, top + 320, 70, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.redo"), button -> redoFlat())
                    .bounds(left + 80, top + 320, 78, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.quasano.clear_items"), button -> clearFlatItems())
                    .bounds(left + 8, top + 344, 70, 20).build());
        }
        // The reset and mode buttons move with the mode. Grouped tabs put reset at (8, 366, width
        // 75) and mode at (85, 366, width 73). Flat tabs put reset beside clear at (80, 344, width
        // 78) and stretch mode across the bottom at (8, 366, width 150).
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.reset"), button -> resetTab())
                .bounds(left + (this.definition.grouped ? 8 : 80), top + (this.definition.grouped ? 366 : 344),
                        this.definition.grouped ? 75 : 78, 20).build());
        addRenderableWidget(Button.builder(Component.translatable(this.definition.grouped ? "gui.quasano.mode_grouped" : "gui.quasano.mode_flat"),
                button -> switchMode()).bounds(left + (this.definition.grouped ? 85 : 8), top + 366,
                this.definition.grouped ? 73 : 150, 20).build());
    }

    /**
     * Allocates the first unused id from quasano:canvas_1 up to `CANVAS_COUNT`; if canvas_1 and
     * canvas_2 are stored, it returns canvas_3. A new canvas is visible, custom, in section format
     * and holds one first section. Its baseline is captured at once so `resetTab` can return it to
     * this starting state.
     */
    private TabDefinition newCanvas() {
        for (int index = 1; index <= AtelierTabs.CANVAS_COUNT; index++) {
            String id = "quasano:canvas_" + index;
            if (!AtelierStorage.state().tabs.containsKey(id)) {
                TabDefinition created = AtelierStorage.getOrCreate(id,
                        Component.translatable("gui.quasano.new_tab_name", index).getString());
                created.hidden = false;
                created.customLayout = true;
                created.atelierSectionFormat = true;
                created.addSection(Component.translatable("gui.quasano.first_section").getString());
                created.captureBaseline();
                return created;
            }
        }
        // All slots are taken. The status explains why, and the current definition is returned
        // unchanged, or canvas_1 when nothing is loaded yet, as during the first `init`.
        this.status = Component.translatable("gui.quasano.canvas_limit");
        return this.definition == null ? AtelierStorage.getOrCreate("quasano:canvas_1",
                Component.translatable("gui.quasano.new_tab_name", 1).getString()) : this.definition;
    }

    /**
     * Commits before leaving this screen. The callback reopens this screen before running the
     * action, because the action may open an import chooser; running it first would let the reopen
     * replace that chooser.
     */
    private void openPicker(Consumer<Identifier> action, Component pickerTitle) {
        commit();
        ScreenAccess.open(this.minecraft, new TabPickerScreen(this, pickerTitle, id -> {
            ScreenAccess.open(this.minecraft, this);
            action.accept(id);
        }));
    }

    /**
     * Loads the stored definition for the id, or creates one titled with the id itself. Custom or
     * hidden tabs only refresh metadata, so their edited layout survives. Untouched tabs load a
     * preview of the live contents, and the status reports whether any were found.
     */
    private void openExisting(Identifier id) {
        String tabId = id.toString();
        this.definition = AtelierStorage.state().tabs.get(tabId);
        if (this.definition == null) {
            this.definition = AtelierStorage.getOrCreate(tabId, tabId);
        }
        if (this.definition.customLayout || this.definition.hidden) {
            AtelierBridge.syncTabMetadata(this.definition);
        } else {
            this.status = AtelierBridge.loadOriginalPreview(this.definition)
                    ? Component.translatable("gui.quasano.synced")
                    : Component.translatable("gui.quasano.no_contents");
        }
        AtelierBridge.syncSurvivalFlatEditor(this.definition);
        // Keeps the selection in range for the new tab. With 3 sections and index 5 it becomes 2;
        // with no sections it becomes 0, and `currentSection()` still returns null.
        this.selectedSection = Math.max(0, Math.min(this.selectedSection, this.definition.sections.size() - 1));
        rememberSelection();
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * A tab cannot import from itself. When the source and the current tab have different shapes,
     * grouped versus flat, the user chooses how to merge; when they match, the import runs
     * directly.
     */
    private void importFrom(Identifier source) {
        if (source.toString().equals(this.definition.tabId)) {
            this.status = Component.translatable("gui.quasano.cannot_import_self");
            return;
        }
        AtelierBridge.ImportPreview preview = AtelierBridge.previewImport(source.toString());
        if (preview.grouped() && !this.definition.grouped) {
            openGroupedSourceChoice(source);
        } else if (!preview.grouped() && this.definition.grouped) {
            openFlatSourceChoice(source);
        } else if (preview.grouped()) {
            importGrouped(source);
        } else {
            importFlatIntoCurrent(source);
        }
    }

    /**
     * Mismatched shapes return early because the chooser callbacks do the hiding once the user
     * picks an option. Matching shapes import and then hide the source straight away.
     */
    private void importAndHide(Identifier source) {
        if (source.toString().equals(this.definition.tabId)) {
            this.status = Component.translatable("gui.quasano.cannot_import_self");
            return;
        }
        AtelierBridge.ImportPreview preview = AtelierBridge.previewImport(source.toString());
        if (preview.grouped() && !this.definition.grouped) {
            openGroupedSourceChoice(source, true);
            return;
        }
        if (!preview.grouped() && this.definition.grouped) {
            openFlatSourceChoice(source, true);
            return;
        }
        if (preview.grouped()) {
            importGrouped(source);
        } else {
            importFlatIntoCurrent(source);
        }
        hideImportedSource(source);
    }

    private void openGroupedSourceChoice(Identifier source) {
        openGroupedSourceChoice(source, false);
    }

    /**
     * The first option converts this tab to grouped and imports whole sections. The second keeps
     * it flat and appends only the source's items to the flat list.
     */
    private void openGroupedSourceChoice(Identifier source, boolean hideAfterImport) {
        ScreenAccess.open(this.minecraft, new ImportModeScreen(this,
                Component.translatable("gui.quasano.import_grouped_title"),
                Component.translatable("gui.quasano.import_grouped_hint"),
                Component.translatable("gui.quasano.import_switch_grouped"), () -> {
            switchToGroupedForImport();
            importGrouped(source);
            if (hideAfterImport) {
                hideImportedSource(source);
            }
        }, Component.translatable("gui.quasano.import_fill_items"), () -> {
            importGroupedItemsIntoFlat(source);
            if (hideAfterImport) {
                hideImportedSource(source);
            }
        }));
    }

    private void openFlatSourceChoice(Identifier source) {
        openFlatSourceChoice(source, false);
    }

    /**
     * The first option merges the source items into the selected section. The second adds them as
     * a separate section.
     */
    private void openFlatSourceChoice(Identifier source, boolean hideAfterImport) {
        ScreenAccess.open(this.minecraft, new ImportModeScreen(this,
                Component.translatable("gui.quasano.import_flat_title"),
                Component.translatable("gui.quasano.import_flat_hint"),
                Component.translatable("gui.quasano.import_insert_section"), () -> {
            importFlatIntoCurrent(source);
            if (hideAfterImport) {
                hideImportedSource(source);
            }
        }, Component.translatable("gui.quasano.import_new_section"), () -> {
            importFlatAsNewSection(source);
            if (hideAfterImport) {
                hideImportedSource(source);
            }
        }));
    }

    /**
     * The undo snapshot is taken before the bridge mutates sections. A null result means nothing
     * was imported, so status, selection and widgets are left as they were.
     */
    private void importGrouped(Identifier source) {
        recordGroupedUndo();
        var imported = AtelierBridge.importGroupedSections(source.toString(), this.definition);
        if (imported == null) {
            return;
        }
        // Selects the section the bridge returned, so the user lands on the imported content.
        this.selectedSection = this.definition.sections.indexOf(imported);
        finishImport(source);
    }

    private void importGroupedItemsIntoFlat(Identifier source) {
        recordFlatUndo();
        // The bridge appends into the passed list in place, so the undo snapshot must already be
        // taken.
        AtelierBridge.importFlatItems(source.toString(), this.definition.flatItems);
        finishImport(source);
    }

    /**
     * Imports into the selected section when grouped and into the flat list otherwise. A grouped
     * tab with no selection falls back to creating a new section.
     */
    private void importFlatIntoCurrent(Identifier source) {
        if (this.definition.grouped) {
            SectionDefinition section = currentSection();
            if (section == null) {
                importFlatAsNewSection(source);
                return;
            }
            recordGroupedUndo();
            AtelierBridge.importFlatItems(source.toString(), section.items);
        } else {
            recordFlatUndo();
            AtelierBridge.importFlatItems(source.toString(), this.definition.flatItems);
        }
        finishImport(source);
    }

    /**
     * The two import methods delegate to each other only under opposite conditions, flat here and
     * grouped with no selection there, so they cannot loop.
     */
    private void importFlatAsNewSection(Identifier source) {
        if (!this.definition.grouped) {
            importFlatIntoCurrent(source);
            return;
        }
        recordGroupedUndo();
        SectionDefinition imported = AtelierBridge.importFlatAsSection(source.toString(), this.definition);
        this.selectedSection = this.definition.sections.indexOf(imported);
        finishImport(source);
    }

    /**
     * Folds the flat list into a single section, reusing the first existing section or creating
     * one. Its source links are cleared so it counts as hand-made, and duplicates are dropped in
     * first-seen order: flat [a, b, a, c] becomes section items [a, b, c]. It does nothing if the
     * tab is already grouped.
     */
    private void switchToGroupedForImport() {
        if (this.definition.grouped) {
            return;
        }
        this.definition.autoSyncSources = false;
        markEdited();
        SectionDefinition section = this.definition.sections.isEmpty()
                ? SectionDefinition.create(Component.translatable("gui.quasano.first_section").getString())
                : this.definition.sections.getFirst();
        section.sourceTabId = "";
        section.sourceSectionId = "";
        section.items = uniqueItemIds(this.definition.flatItems);
        this.definition.sections = new ArrayList<>(List.of(section));
        this.definition.flatItems.clear();
        this.definition.atelierSectionFormat = true;
        this.definition.grouped = true;
        this.selectedSection = 0;
    }

    private void finishImport(Identifier source) {
        // Status, scroll reset and rebuild are shared by every successful import path.
        this.status = Component.translatable("gui.quasano.imported", source);
        this.itemRowScroll = 0;
        rebuild();
    }

    private void hideImportedSource(Identifier source) {
        // Uses `getOrCreate` so a source tab with no stored definition still gets one to carry the
        // hidden flag, which is saved and applied at once.
        TabDefinition sourceDefinition = AtelierStorage.getOrCreate(source.toString(), source.toString());
        sourceDefinition.hidden = true;
        AtelierStorage.save();
        AtelierBridge.apply(sourceDefinition);
    }

    /**
     * Hiding takes effect immediately through save and apply, unlike layout edits, which wait for
     * the Apply button.
     */
    private void toggleHidden() {
        commit();
        this.definition.hidden = !this.definition.hidden;
        AtelierStorage.save();
        AtelierBridge.apply(this.definition);
        this.status = Component.translatable(this.definition.hidden ? "gui.quasano.hidden" : "gui.quasano.shown");
        rebuild();
    }

    /**
     * Marks the tab edited before the flip, so a preview tab becomes a custom layout and the
     * setting is saved and applied at once.
     */
    private void toggleSearchBar() {
        commit();
        markEdited();
        this.definition.searchBar = !this.definition.searchBar;
        this.definition.searchBarConfigured = true;
        AtelierStorage.save();
        AtelierBridge.apply(this.definition);
        rebuild();
    }

    /**
     * Conversion can change the number of sections, so the selection is clamped afterwards. The
     * rebuild runs even when conversion fails, to refresh the convert button's state.
     */
    private void convertSectionFormat() {
        commit();
        if (AtelierBridge.convertToAtelierSectionFormat(this.definition)) {
            this.selectedSection = Math.max(0, Math.min(this.selectedSection, this.definition.sections.size() - 1));
            this.itemRowScroll = 0;
            AtelierStorage.save();
            this.status = Component.translatable("gui.quasano.converted_format");
        }
        rebuild();
    }

    /**
     * A tab that is still only a preview has nothing of its own to store, so it is not saved.
     * Setting `customLayout` makes `openExisting` keep this layout on later visits instead of
     * reloading the preview.
     */
    private void apply() {
        commit();
        if (this.definition.originalPreview) {
            this.status = Component.translatable("gui.quasano.nothing_to_save");
            return;
        }
        this.definition.customLayout = true;
        AtelierStorage.save();
        AtelierBridge.apply(this.definition);
        this.status = Component.translatable("gui.quasano.applied");
        rebuild();
    }

    /**
     * Takes the undo snapshot before removal. Deleting the last of three sections, index 2, moves
     * the selection to index 1.
     */
    private void deleteSection() {
        if (this.definition.sections.isEmpty()) {
            return;
        }
        commit();
        recordGroupedUndo();
        this.definition.sections.remove(this.selectedSection);
        this.selectedSection = Math.max(0, Math.min(this.selectedSection, this.definition.sections.size() - 1));
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * Each toggle commits first and then records undo. `commit` may itself snapshot pending text
     * edits, and the second snapshot then holds those edits too, so a single undo reverses only
     * the toggle.
     */
    private void toggleSectionCollapsed() {
        SectionDefinition section = currentSection();
        if (section == null) {
            return;
        }
        commit();
        recordGroupedUndo();
        section.collapsed = !section.collapsed;
        rebuild();
    }

    private void toggleSectionSticky() {
        SectionDefinition section = currentSection();
        if (section == null) {
            return;
        }
        commit();
        recordGroupedUndo();
        section.sticky = !section.sticky;
        rebuild();
    }

    private void toggleBannerBorder() {
        SectionDefinition section = currentSection();
        if (section == null) {
            return;
        }
        commit();
        recordGroupedUndo();
        section.bannerBorderEnabled = !section.bannerBorderEnabled;
        rebuild();
    }

    /**
     * Cycles off → always → on hover → off. Setting `animationModeConfigured` stops
     * `syncSectionFields` from enabling animation on its own again.
     */
    private void cycleAnimation() {
        SectionDefinition section = currentSection();
        if (section == null) {
            return;
        }
        commit();
        recordGroupedUndo();
        if (!section.animatedTexture) {
            section.animatedTexture = true;
            section.animateOnHover = false;
        } else if (!section.animateOnHover) {
            section.animateOnHover = true;
        } else {
            section.animatedTexture = false;
            section.animateOnHover = false;
        }
        section.animationModeConfigured = true;
        rebuild();
    }

    /**
     * The label mirrors the three states of `cycleAnimation`: off, always, and on hover.
     */
    private Component animationLabel() {
        SectionDefinition section = currentSection();
        if (section == null || !section.animatedTexture) {
            return Component.translatable("gui.quasano.animation_off");
        }
        return Component.translatable(section.animateOnHover ? "gui.quasano.animation_hover"
                : "gui.quasano.animation_always");
    }

    private static boolean supportsAnimation(SectionDefinition section) {
        return AtelierBridge.supportsAnimation(section);
    }

    /**
     * Only for flat tabs. A fresh list replaces the old one, so the undo snapshot keeps the
     * previous contents. The survival layout also empties its stacks and marks them initialized.
     */
    private void clearFlatItems() {
        if (this.definition.grouped) {
            return;
        }
        recordFlatUndo();
        this.definition.flatItems = new ArrayList<>();
        if (isSurvivalInventoryLayout()) {
            this.definition.survivalStacks = new ArrayList<>();
            this.definition.survivalStacksInitialized = true;
        }
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * Converts between grouped and flat and persists the result at once. The survival tab only
     * flips the mode, making sure stacks and a first section exist. Other tabs merge items:
     * grouped [a, b] and [b, c] becomes flat [a, b, c], and flat becomes one section.
     */
    private void switchMode() {
        this.definition.autoSyncSources = false;
        commit();
        markEdited();
        boolean survival = isSurvivalInventoryLayout();
        if (survival) {
            AtelierBridge.ensureSurvivalStacks(this.definition);
        }
        if (survival) {
            if (this.definition.grouped) {
                this.definition.grouped = false;
                AtelierBridge.syncSurvivalFlatEditor(this.definition);
            } else {
                if (this.definition.sections.isEmpty()) {
                    SectionDefinition section = SectionDefinition.create(
                            Component.translatable("gui.quasano.first_section").getString());
                    section.survivalStacksInitialized = true;
                    this.definition.sections = new ArrayList<>(List.of(section));
                }
                this.definition.grouped = true;
                AtelierBridge.ensureSurvivalStacks(this.definition);
            }
        } else if (this.definition.grouped) {
            List<String> items = new ArrayList<>();
            for (SectionDefinition section : this.definition.sections) {
                items.addAll(section.items);
            }
            this.definition.flatItems = uniqueItemIds(items);
            this.definition.grouped = false;
        } else {
            SectionDefinition section = this.definition.sections.isEmpty()
                    ? SectionDefinition.create(Component.translatable("gui.quasano.first_section").getString())
                    : this.definition.sections.getFirst();
            section.sourceTabId = "";
            section.sourceSectionId = "";
            section.items = uniqueItemIds(this.definition.flatItems);
            this.definition.sections = new ArrayList<>(List.of(section));
            this.definition.flatItems = new ArrayList<>();
            this.definition.atelierSectionFormat = true;
            this.definition.grouped = true;
            this.selectedSection = 0;
        }
        // The undo and redo snapshots hold the previous shape, so all four histories are cleared
        // after a mode switch.
        this.definition.flatUndoItems.clear();
        this.definition.flatRedoItems.clear();
        this.definition.groupedUndoSections.clear();
        this.definition.groupedRedoSections.clear();
        this.itemRowScroll = 0;
        if (survival) {
            this.definition.searchBar = false;
            this.definition.searchBarConfigured = true;
        }
        AtelierStorage.save();
        AtelierBridge.apply(this.definition);
        rebuild();
    }

    /**
     * Undo is a single step. The current items become the redo snapshot and the undo snapshot is
     * cleared, so a second undo does nothing until another edit records a snapshot. Survival
     * stacks are swapped alongside only when they have a snapshot.
     */
    private void undoFlat() {
        if (this.definition.flatUndoItems == null || this.definition.flatUndoItems.isEmpty()) {
            return;
        }
        this.definition.flatRedoItems = new ArrayList<>(this.definition.flatItems);
        this.definition.flatItems = new ArrayList<>(this.definition.flatUndoItems);
        if (isSurvivalInventoryLayout() && this.definition.survivalUndoStacks != null
                && !this.definition.survivalUndoStacks.isEmpty()) {
            this.definition.survivalRedoStacks = copyStacks(this.definition.survivalStacks);
            this.definition.survivalStacks = copyStacks(this.definition.survivalUndoStacks);
            this.definition.survivalStacksInitialized = true;
            this.definition.survivalUndoStacks.clear();
        }
        this.definition.flatUndoItems.clear();
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * Mirrors `undoFlat`: the current items become the undo snapshot and the redo snapshot is
     * consumed.
     */
    private void redoFlat() {
        if (this.definition.flatRedoItems == null || this.definition.flatRedoItems.isEmpty()) {
            return;
        }
        this.definition.flatUndoItems = new ArrayList<>(this.definition.flatItems);
        this.definition.flatItems = new ArrayList<>(this.definition.flatRedoItems);
        if (isSurvivalInventoryLayout() && this.definition.survivalRedoStacks != null
                && !this.definition.survivalRedoStacks.isEmpty()) {
            this.definition.survivalUndoStacks = copyStacks(this.definition.survivalStacks);
            this.definition.survivalStacks = copyStacks(this.definition.survivalRedoStacks);
            this.definition.survivalStacksInitialized = true;
            this.definition.survivalRedoStacks.clear();
        }
        this.definition.flatRedoItems.clear();
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * Works like the flat undo, but on whole sections. `copySections` makes deep copies, so later
     * edits to the live sections cannot reach the snapshots.
     */
    private void undoGrouped() {
        if (this.definition.groupedUndoSections == null || this.definition.groupedUndoSections.isEmpty()) {
            return;
        }
        this.definition.groupedRedoSections = copySections(this.definition.sections);
        this.definition.sections = copySections(this.definition.groupedUndoSections);
        this.definition.groupedUndoSections.clear();
        this.selectedSection = Math.max(0, Math.min(this.selectedSection, this.definition.sections.size() - 1));
        this.itemRowScroll = 0;
        rebuild();
    }

    private void redoGrouped() {
        if (this.definition.groupedRedoSections == null || this.definition.groupedRedoSections.isEmpty()) {
            return;
        }
        this.definition.groupedUndoSections = copySections(this.definition.sections);
        this.definition.sections = copySections(this.definition.groupedRedoSections);
        this.definition.groupedRedoSections.clear();
        this.selectedSection = Math.max(0, Math.min(this.selectedSection, this.definition.sections.size() - 1));
        this.itemRowScroll = 0;
        rebuild();
    }

    /**
     * Tries restoring the original tab through the bridge first. Otherwise it returns to the
     * captured baseline, then to the native sections, and as a last resort clears everything and
     * re-imports by tab id, capturing that as the new baseline. The result always keeps at least
     * one section and ends unhidden, saved and applied.
     */
    private void resetTab() {
        commit();
        if (AtelierBridge.restoreOriginal(this.definition)) {
            this.selectedSection = 0;
            this.itemRowScroll = 0;
            AtelierStorage.save();
            this.status = Component.translatable("gui.quasano.reset_original_done");
            rebuild();
            return;
        }
        if (!this.definition.resetToBaseline() && !AtelierBridge.syncNativeSections(this.definition)) {
            this.definition.sections.clear();
            AtelierBridge.importTab(this.definition.tabId, this.definition);
            this.definition.captureBaseline();
        }
        if (this.definition.sections.isEmpty()) {
            this.definition.addSection(Component.translatable("gui.quasano.first_section").getString());
            this.definition.captureBaseline();
        }
        this.definition.hidden = false;
        this.selectedSection = 0;
        this.itemRowScroll = 0;
        AtelierStorage.save();
        AtelierBridge.apply(this.definition);
        this.status = Component.translatable("gui.quasano.reset_done");
        rebuild();
    }

    /**
     * Copies the edit-box values into the definition: the title always, section fields only for a
     * grouped tab with a selection. Undo is recorded and the tab marked edited only when a value
     * differs, so clicking around without typing keeps the redo history. Colors or frame times
     * that cannot be parsed fall back to the section's current values.
     */
    private void commit() {
        if (this.definition == null) {
            return;
        }
        // `tabTitle` is null only before the first rebuild; in that case the stored title is kept.
        String titleValue = this.tabTitle == null ? this.definition.title : this.tabTitle.getValue().trim();
        if (!titleValue.equals(this.definition.title)) {
            markEdited();
            this.definition.title = titleValue;
        }
        if (!this.definition.grouped) {
            return;
        }
        SectionDefinition section = currentSection();
        if (section == null) {
            return;
        }
        String title = this.sectionTitle.getValue();
        int banner = parseColor(this.bannerColor.getValue(), section.bannerColor);
        // The box shows the effective border color. The stored `bannerBorderColor` is written only
        // if that shown value changed, so an inherited color is not turned into an explicit one.
        int border = parseColor(this.bannerBorderColor.getValue(),
                AtelierBridge.effectiveBannerBorderColor(section));
        boolean borderChanged = border != AtelierBridge.effectiveBannerBorderColor(section);
        int text = parseColor(this.textColor.getValue(), section.textColor);
        int textBackground = parseColor(this.textBackgroundColor.getValue(), section.textBackgroundColor);
        String textureValue = this.texture.getValue().trim();
        boolean textureChanged = !textureValue.equals(section.texture);
        float frameTimeMs = parseFrameTime(this.animationFrameTime.getValue(), section.animationFrameTimeMs);
        // Exact comparison: an unchanged value, or a parse that fell back, is not counted as a
        // change.
        boolean frameTimeChanged = Float.compare(frameTimeMs, section.animationFrameTimeMs) != 0;
        if (!title.equals(section.title)
                || banner != section.bannerColor
                || borderChanged
                || text != section.textColor
                || textBackground != section.textBackgroundColor
                || textureChanged || frameTimeChanged) {
            recordGroupedUndo();
            markEdited();
            section.title = title;
            section.bannerColor = banner;
            if (borderChanged) {
                section.bannerBorderColor = border;
            }
            section.textColor = text;
            section.textBackgroundColor = textBackground;
            section.texture = textureValue;
            // A new texture may have a different animation layout, so animation detection runs
            // again only when the path changed.
            if (textureChanged) {
                AtelierBridge.detectAnimation(section);
            }
            if (frameTimeChanged) {
                section.animationFrameTimeMs = frameTimeMs;
                section.animationFrameTimeConfigured = true;
            }
        }
    }

    /**
     * Pushes the selected section into the boxes. It also turns on animation once if the section
     * has an animation id but no configured mode. For flat tabs or no selection, every box is
     * hidden and blanked. The border box stays visible but inactive while the border is off, and
     * the frame-time box is inactive when the section cannot animate.
     */
    private void syncSectionFields() {
        SectionDefinition section = currentSection();
        AtelierBridge.synchronizeAnimationMetadata(section);
        if (section != null && !section.animationModeConfigured
                && SimulatedTabIntegration.animationId(section) != null) {
            section.animatedTexture = true;
            section.animationModeConfigured = true;
        }
        boolean enabled = this.definition.grouped && section != null;
        this.sectionTitle.active = enabled;
        this.bannerColor.active = enabled;
        this.bannerBorderColor.active = enabled && section.bannerBorderEnabled;
        this.textColor.active = enabled;
        this.textBackgroundColor.active = enabled;
        this.texture.active = enabled;
        this.animationFrameTime.active = enabled && AtelierBridge.supportsAnimation(section);
        this.sectionTitle.visible = enabled;
        this.bannerColor.visible = enabled;
        this.bannerBorderColor.visible = enabled;
        this.textColor.visible = enabled;
        this.textBackgroundColor.visible = enabled;
        this.texture.visible = enabled;
        this.animationFrameTime.visible = enabled;
        if (!enabled) {
            this.sectionTitle.setValue("");
            this.bannerColor.setValue("");
            this.bannerBorderColor.setValue("");
            this.textColor.setValue("");
            this.textBackgroundColor.setValue("");
            this.texture.setValue("");
            this.animationFrameTime.setValue("");
            return;
        }
        this.sectionTitle.setValue(section.title == null ? "" : section.title);
        this.bannerColor.setValue(formatColor(section.bannerColor));
        this.bannerBorderColor.setValue(formatColor(AtelierBridge.effectiveBannerBorderColor(section)));
        this.textColor.setValue(formatColor(section.textColor));
        this.textBackgroundColor.setValue(formatColor(section.textBackgroundColor));
        this.texture.setValue(section.texture == null ? "" : section.texture);
        this.animationFrameTime.setValue(formatFrameTime(section.animationFrameTimeMs));
    }

    /**
     * Returns null for a missing definition or an index outside the current section list.
     */
    private SectionDefinition currentSection() {
        if (this.definition == null || this.selectedSection < 0 || this.selectedSection >= this.definition.sections.size()) {
            return null;
        }
        return this.definition.sections.get(this.selectedSection);
    }

    /**
     * Returns the live list, which the grid handlers mutate in place. For a grouped tab with no
     * section it returns an immutable empty list, which is why callers check `currentSection()`
     * before editing.
     */
    private List<String> editedItems() {
        SectionDefinition section = currentSection();
        if (this.definition.grouped) {
            return section == null ? List.of() : section.items;
        }
        return this.definition.flatItems;
    }

    /**
     * `ensureSurvivalStacks` runs first so the returned list has been prepared for the current
     * mode.
     */
    private List<ItemStackDefinition> survivalEditedStacks() {
        AtelierBridge.ensureSurvivalStacks(this.definition);
        SectionDefinition section = currentSection();
        if (this.definition.grouped) {
            return section == null ? List.of() : section.survivalStacks;
        }
        return this.definition.survivalStacks;
    }

    private int editedItemCount() {
        return isSurvivalInventoryLayout() ? survivalEditedStacks().size() : editedItems().size();
    }

    /**
     * The stream's `toList()` result is immutable, so it is wrapped in an `ArrayList` to stay
     * editable. Each stack is copied, so the snapshot does not share objects with the live list.
     */
    private static List<ItemStackDefinition> copyStacks(List<ItemStackDefinition> stacks) {
        return new ArrayList<>(stacks.stream().map(ItemStackDefinition::copy).toList());
    }

    /**
     * A `LinkedHashSet` keeps the first occurrence and its order: [a, b, a, c] becomes [a, b, c].
     */
    private static List<String> uniqueItemIds(List<String> itemIds) {
        return new ArrayList<>(new LinkedHashSet<>(itemIds));
    }

    /**
     * Does nothing for grouped tabs. A new edit makes the old redo snapshot unusable, so it is
     * cleared, and in the survival layout the stacks are snapshotted as well.
     */
    private void recordFlatUndo() {
        if (!this.definition.grouped) {
            markEdited();
            this.definition.flatUndoItems = new ArrayList<>(this.definition.flatItems);
            this.definition.flatRedoItems.clear();
            if (isSurvivalInventoryLayout()) {
                this.definition.survivalUndoStacks = copyStacks(survivalEditedStacks());
                this.definition.survivalRedoStacks.clear();
            }
        }
    }

    private void recordEditUndo() {
        if (this.definition.grouped) {
            recordGroupedUndo();
        } else {
            recordFlatUndo();
        }
    }

    /**
     * Deep-copies all sections for the single undo step and drops any pending redo.
     */
    private void recordGroupedUndo() {
        if (this.definition.grouped) {
            markEdited();
            this.definition.groupedUndoSections = copySections(this.definition.sections);
            this.definition.groupedRedoSections.clear();
        }
    }

    private static List<SectionDefinition> copySections(List<SectionDefinition> sections) {
        return new ArrayList<>(sections.stream().map(SectionDefinition::copy).toList());
    }

    /**
     * Built afresh on every call, including once per frame from `renderCatalog`. An item matches
     * when its registry id or its lowercased display name contains the lowercased query; for
     * example "oak" matches "minecraft:oak_planks". Results are sorted by id string, so indexes
     * stay stable between frames.
     */
    private List<Item> catalog() {
        String query = this.itemFilter == null ? "" : this.itemFilter.getValue().trim().toLowerCase(Locale.ROOT);
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null && (query.isEmpty() || id.toString().contains(query)
                    || item.getName(item.getDefaultInstance()).getString().toLowerCase(Locale.ROOT).contains(query))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()));
        return items;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The dimming fill uses real screen size before scaling. Everything after the pose scale
        // is in panel space, and mouse positions are divided by the same scale.
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        float scale = guiScale();
        int guiMouseX = (int) (mouseX / scale);
        int guiMouseY = (int) (mouseY / scale);
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        int left = left();
        int top = top();
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFF181A28);
        graphics.fill(left + 5, top + 5, left + PANEL_WIDTH - 5, top + PANEL_HEIGHT - 5, 0xFF24283B);
        graphics.text(this.font, this.title, left + 12, top + 17, 0xFFFFFFFF, false);
        graphics.text(this.font, Component.translatable("gui.quasano.tab_name"), left + 8, top + 52, 0xFFB8C1EC, false);
        graphics.text(this.font, Component.translatable("gui.quasano.search_bar"), left + 170, top + 52, 0xFFB8C1EC, false);
        graphics.text(this.font, Component.translatable("gui.quasano.icon_item"), left + 8, top + 82, 0xFFB8C1EC, false);
        renderIconSlot(graphics);
        graphics.text(this.font, this.definition.tabId, left + 8, top + 120, 0xFF888FAF, false);
        graphics.text(this.font, Component.translatable("gui.quasano.restart_hint"), left + 350, top + 54, 0xFFB8C1EC, false);
        graphics.text(this.font, this.font.plainSubstrByWidth(this.status.getString(), 252), left + 350, top + 84, 0xFF888FAF, false);
        if (this.definition.grouped) {
            renderSectionCards(graphics, guiMouseX, guiMouseY);
        } else {
            graphics.text(this.font, Component.translatable("gui.quasano.flat_editor"), left + 8, top + 145, 0xFFB8C1EC, false);
        }
        renderInventoryGrid(graphics);
        renderCatalog(graphics);
        if (this.definition.grouped) {
            graphics.text(this.font, Component.translatable("gui.quasano.section_title"), left + 170, top + 262, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.animation_frame_time"), left + 286, top + 262, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.section_background"), left + 170, top + 303, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.banner_border"), left + 214, top + 303, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.text_color"), left + 258, top + 303, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.text_background"), left + 302, top + 303, 0xFFB8C1EC, false);
            graphics.text(this.font, Component.translatable("gui.quasano.texture"), left + 170, top + 344, 0xFFB8C1EC, false);
        }
        // Widgets are drawn with the scaled mouse position so hover states line up with the scaled
        // panel.
        for (Renderable renderable : this.renderables) {
            renderable.extractRenderState(graphics, guiMouseX, guiMouseY, partialTick);
        }
        // The dragged card is drawn last, above the list, at the mouse y minus the grab offset,
        // and always in the selected style.
        if (this.definition.grouped && draggingSection >= 0 && draggingSection < this.definition.sections.size()) {
            renderSectionCard(graphics, this.definition.sections.get(draggingSection),
                    left + 8, guiMouseY - draggingSectionOffset, true, guiMouseX, guiMouseY);
        }
        renderCarriedItem(graphics, guiMouseX, guiMouseY);
        graphics.pose().popMatrix();
    }

    /**
     * The card being dragged is skipped here because it is drawn floating under the cursor
     * instead.
     */
    private void renderSectionCards(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int left = left();
        int top = top();
        graphics.text(this.font, Component.translatable("gui.quasano.section_modules"), left + 8, top + 127, 0xFFB8C1EC, false);
        for (int index = this.sectionScroll; index < Math.min(this.definition.sections.size(), this.sectionScroll + 7); index++) {
            if (index != draggingSection) {
            int y = sectionY(index);
            SectionDefinition section = this.definition.sections.get(index);
            renderSectionCard(graphics, section, left + 8, y, index == this.selectedSection, mouseX, mouseY);
            }
        }
    }

    /**
     * A selected card uses a fixed highlight instead of its banner color. A texture containing ":"
     * is parsed and drawn inside the 150 × 22 card, offset 2 pixels down and 1 pixel in when a
     * border frame is present. Any runtime failure falls back to plain color fills.
     */
    private void renderSectionCard(GuiGraphicsExtractor graphics, SectionDefinition section, int x, int y,
            boolean selected, int mouseX, int mouseY) {
        int background = selected ? 0xFF5865F2 : section.bannerColor;
        int border = AtelierBridge.effectiveBannerBorderColor(section);
        boolean borderEnabled = section.bannerBorderEnabled;
        if (section.texture != null && section.texture.contains(":")) {
            try {
                Identifier textureId = Identifier.parse(section.texture);
                if (borderEnabled) {
                    graphics.fill(x, y, x + 150, y + 22, border);
                }
                if (section.spriteTexture) {
                    boolean hovering = mouseX >= x && mouseX < x + 150 && mouseY >= y && mouseY < y + 22;
                    // When the bridge does not draw the sprite animation, the animation's playing
                    // state is set to match the hover rule and the sprite is drawn directly.
                    if (!AtelierBridge.renderSpriteAnimation(graphics, section,
                            x + (borderEnabled ? 1 : 0), y + 2, borderEnabled ? 148 : 150, 18, hovering)) {
                        Identifier animationId = SimulatedTabIntegration.animationId(section);
                        if (animationId != null) {
                            SimulatedTabIntegration.setSectionPlaying(animationId,
                                    section.animatedTexture && (!section.animateOnHover || hovering));
                        }
                        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, textureId,
                                x + (borderEnabled ? 1 : 0), y + 2,
                                borderEnabled ? 148 : 150, 18);
                    }
                } else if (section.animatedTexture && section.animationFrames > 1) {
                    boolean playing = !section.animateOnHover
                            || mouseX >= x && mouseX < x + 150 && mouseY >= y && mouseY < y + 22;
                    // Frames are stacked vertically in a 162-pixel-wide strip. With 4 frames and
                    // frame 2, the source v is 36 in a 162 × 72 texture.
                    int frame = AtelierBridge.previewAnimationFrame(section, playing);
                    graphics.blit(RenderPipelines.GUI_TEXTURED, textureId, x + (borderEnabled ? 1 : 0), y + 2,
                            0, frame * 18.0f, borderEnabled ? 148 : 150, 18, 162, 18 * section.animationFrames);
                } else {
                    graphics.blit(RenderPipelines.GUI_TEXTURED, textureId, x + (borderEnabled ? 1 : 0), y + 2,
                            0, 0, borderEnabled ? 148 : 150, 18, 162, 18);
                }
            } catch (RuntimeException ignored) {
                if (borderEnabled) {
                    graphics.fill(x, y, x + 150, y + 22, border);
                    // Masking the alpha byte with EE lets the border show faintly through the
                    // inner fill.
                    graphics.fill(x + 1, y + 1, x + 149, y + 21, (background & 0xEEFFFFFF));
                } else {
                    graphics.fill(x, y, x + 150, y + 22, background);
                }
            }
        } else if (borderEnabled) {
            graphics.fill(x, y, x + 150, y + 22, border);
            graphics.fill(x + 1, y + 1, x + 149, y + 21, (background & 0xEEFFFFFF));
        } else {
            graphics.fill(x, y, x + 150, y + 22, background);
        }
        graphics.text(this.font, section.title, x + 6, y + 7, section.textColor, section.textShadow);
    }

    /**
     * An icon id that is missing or cannot be parsed leaves the slot empty, but its id text is
     * still drawn, clipped to 125 pixels.
     */
    private void renderIconSlot(GuiGraphicsExtractor graphics) {
        int x = left() + 8;
        int y = top() + 94;
        graphics.fill(x, y, x + SLOT, y + SLOT, 0xFF11131E);
        graphics.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0xFF3B4058);
        try {
            Item item = RegistryLookup.item(Identifier.parse(this.definition.iconItem));
            graphics.item(item.getDefaultInstance(), x + 1, y + 1);
        } catch (RuntimeException ignored) {
        }
        graphics.text(this.font, this.font.plainSubstrByWidth(this.definition.iconItem, 125),
                x + 23, y + 5, 0xFFB8C1EC, false);
    }

    /**
     * Draws all 54 cells and fills those with an item. With `itemRowScroll` 2, row 1, column 3
     * shows list index (2 + 1) × 9 + 3 = 30. Ids that cannot be parsed are skipped, leaving an
     * empty cell.
     */
    private void renderInventoryGrid(GuiGraphicsExtractor graphics) {
        if (isSurvivalInventoryLayout()) {
            renderSurvivalInventoryLayout(graphics);
            return;
        }
        int gridX = left() + 170;
        int gridY = top() + 145;
        List<String> items = editedItems();
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int column = 0; column < GRID_COLUMNS; column++) {
                int x = gridX + column * GRID_SLOT;
                int y = gridY + row * GRID_SLOT;
                graphics.fill(x, y, x + GRID_SLOT_SIZE, y + GRID_SLOT_SIZE, 0xFF11131E);
                graphics.fill(x + 1, y + 1, x + GRID_SLOT_SIZE - 1, y + GRID_SLOT_SIZE - 1, 0xFF3B4058);
                int index = (this.itemRowScroll + row) * GRID_COLUMNS + column;
                if (index < items.size()) {
                    try {
                        Item item = RegistryLookup.item(Identifier.parse(items.get(index)));
                        graphics.item(item.getDefaultInstance(), x + 1, y + 1);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        graphics.text(this.font, Component.translatable(this.definition.grouped
                        ? "gui.quasano.section_items" : "gui.quasano.flat_items"),
                gridX, gridY - 12, 0xFFB8C1EC, false);
    }

    /**
     * Same index formula as the flat grid, but with 3 rows and stacks rendered with their count
     * decorations.
     */
    private void renderSurvivalInventoryLayout(GuiGraphicsExtractor graphics) {
        int gridX = left() + 170;
        int gridY = top() + 145;
        List<ItemStackDefinition> stacks = survivalEditedStacks();
        for (int row = 0; row < SURVIVAL_GRID_ROWS; row++) {
            for (int column = 0; column < GRID_COLUMNS; column++) {
                int index = (this.itemRowScroll + row) * GRID_COLUMNS + column;
                renderSlot(graphics, gridX + column * GRID_SLOT, gridY + row * GRID_SLOT,
                        index < stacks.size() ? itemStack(stacks.get(index)) : ItemStack.EMPTY);
            }
        }
        graphics.text(this.font, Component.translatable(this.definition.grouped
                        ? "gui.quasano.section_items" : "gui.quasano.flat_items"),
                gridX, gridY - 12, 0xFFB8C1EC, false);
    }

    private void renderSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack) {
        graphics.fill(x, y, x + GRID_SLOT_SIZE, y + GRID_SLOT_SIZE, 0xFF11131E);
        graphics.fill(x + 1, y + 1, x + GRID_SLOT_SIZE - 1, y + GRID_SLOT_SIZE - 1, 0xFF3B4058);
        if (!stack.isEmpty()) {
            graphics.item(stack, x + 1, y + 1);
            graphics.itemDecorations(this.font, stack, x + 1, y + 1);
        }
    }

    private void renderCarriedItem(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (carriedItem.isEmpty()) {
            return;
        }
        // Drawn last, in a new stratum, and centred on the cursor by the −8 offsets.
        graphics.nextStratum();
        graphics.item(carriedItem, mouseX - 8, mouseY - 8);
        graphics.itemDecorations(this.font, carriedItem, mouseX - 8, mouseY - 8);
    }

    /**
     * Returns `EMPTY` instead of throwing for ids that cannot be parsed or are not registered, so
     * callers can test `isEmpty()`.
     */
    private static ItemStack itemStack(String itemId) {
        try {
            Identifier id = Identifier.parse(itemId);
            return BuiltInRegistries.ITEM.containsKey(id)
                    ? RegistryLookup.item(id).getDefaultInstance() : ItemStack.EMPTY;
        } catch (RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }

    private static ItemStack itemStack(ItemStackDefinition definition) {
        ItemStack stack = itemStack(definition.itemId);
        if (!stack.isEmpty()) {
            // The count is clamped to [1, max stack size]: 0 becomes 1, and 100 becomes 64 for an
            // item that stacks to 64.
            stack.setCount(Math.min(Math.max(1, definition.count), stack.getMaxStackSize()));
        }
        return stack;
    }

    private static ItemStackDefinition stackDefinition(ItemStack stack) {
        return new ItemStackDefinition(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount());
    }

    /**
     * The inner `break` only ends the current row. Every later index is larger too, so nothing
     * more is drawn. The slot holding the same item as the cursor is highlighted.
     */
    private void renderCatalog(GuiGraphicsExtractor graphics) {
        int gridX = left() + 350;
        int gridY = top() + 145;
        List<Item> items = catalog();
        for (int row = 0; row < CATALOG_ROWS; row++) {
            for (int column = 0; column < CATALOG_COLUMNS; column++) {
                int index = catalogScroll + row * CATALOG_COLUMNS + column;
                if (index >= items.size()) {
                    break;
                }
                int x = gridX + column * SLOT;
                int y = gridY + row * SLOT;
                graphics.fill(x, y, x + GRID_SLOT_SIZE, y + GRID_SLOT_SIZE,
                        !carriedItem.isEmpty() && items.get(index) == carriedItem.getItem()
                                ? 0xFF7AA2F7 : 0xFF3B4058);
                graphics.item(items.get(index).getDefaultInstance(), x + 1, y + 1);
            }
        }
        graphics.text(this.font, Component.translatable("gui.quasano.item_library"),
                gridX, top() + 104, 0xFFB8C1EC, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks are tested in priority order: icon slot, texture box, section cards, insertion
        // gaps, survival grid, item grid, catalog, and finally the default widget handling. The
        // first match consumes the click.
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        mouseX = guiCoordinate(mouseX);
        mouseY = guiCoordinate(mouseY);
        if (iconSlotAt(mouseX, mouseY)) {
            // A left click with an item sets the icon but leaves the item on the cursor. A right
            // click resets the icon. Any other click on the slot is consumed without effect.
            if (button == 0 && !carriedItem.isEmpty()) {
                markEdited();
                this.definition.iconItem = BuiltInRegistries.ITEM.getKey(carriedItem.getItem()).toString();
                this.status = Component.translatable("gui.quasano.icon_set", this.definition.iconItem);
                return true;
            }
            if (button == 1) {
                markEdited();
                this.definition.iconItem = "minecraft:chest";
                this.status = Component.translatable("gui.quasano.icon_reset");
                return true;
            }
            return true;
        }
        // A right click on the texture box opens a picker. Its result is written straight into the
        // section with its own undo snapshot, and the frame-time box is refreshed because
        // animation detection may change it.
        if (button == 1 && this.texture.isMouseOver(mouseX, mouseY)) {
            commit();
            ScreenAccess.open(this.minecraft, new TexturePickerScreen(this, this.texture.getValue(), value -> {
                this.texture.setValue(value);
                SectionDefinition section = currentSection();
                if (section != null && !value.equals(section.texture)) {
                    recordGroupedUndo();
                    section.texture = value;
                    AtelierBridge.detectAnimation(section);
                    this.animationFrameTime.setValue(formatFrameTime(section.animationFrameTimeMs));
                    this.animationFrameTime.active = supportsAnimation(section);
                }
            }));
            return true;
        }
        // Commits first so the old section keeps its typed edits before `rebuild` refills the
        // boxes. Only a left click starts a drag.
        int sectionIndex = this.definition.grouped ? sectionAt(mouseX, mouseY) : -1;
        if (sectionIndex >= 0) {
            commit();
            this.selectedSection = sectionIndex;
            this.draggingSection = button == 0 ? sectionIndex : -1;
            this.draggingSectionOffset = (int) mouseY - sectionY(sectionIndex);
            this.itemRowScroll = 0;
            rebuild();
            return true;
        }
        // Insertion needs a left click, a carried item and a gap between cells. A click inside a
        // cell falls through to the grid handlers below.
        int insertionIndex = itemInsertionAt(mouseX, mouseY);
        if (button == 0 && !carriedItem.isEmpty() && insertionIndex >= 0
                && (!this.definition.grouped || currentSection() != null)) {
            if (isSurvivalInventoryLayout()) {
                if (insertCarriedSurvivalStack(insertionIndex)) {
                    return true;
                }
            } else if (insertCarriedItem(insertionIndex)) {
                return true;
            }
        }
        int gridIndex = itemAt(mouseX, mouseY);
        if (isSurvivalInventoryLayout() && gridIndex >= 0 && (!this.definition.grouped || currentSection() != null)
                && handleSurvivalGridClick(gridIndex, button)) {
            return true;
        }
        if (gridIndex >= 0 && (!this.definition.grouped || currentSection() != null)
                && handleItemGridClick(gridIndex, button)) {
            return true;
        }
        Item catalogItem = catalogAt(mouseX, mouseY);
        if (catalogItem != null && button == 0) {
            // Clicking the catalog while holding anything drops the held item, whichever catalog
            // item was clicked.
            carriedItem = carriedItem.isEmpty() ? catalogItem.getDefaultInstance() : ItemStack.EMPTY;
            updateCarriedStatus();
            return true;
        }
        // The default handler gets an event in scaled coordinates so widgets hit-test in the same
        // space they are drawn in.
        return super.mouseClicked(guiEvent(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        mouseX = guiCoordinate(mouseX);
        mouseY = guiCoordinate(mouseY);
        // Moves the card by removing it and reinserting it at the target index: dragging A onto
        // index 2 of [A, B, C] gives [B, C, A]. Releasing off a card cancels the move, but the
        // drag state is cleared either way.
        if (button == 0 && draggingSection >= 0) {
            int target = sectionAt(mouseX, mouseY);
            if (target >= 0 && target != draggingSection) {
                recordGroupedUndo();
                SectionDefinition moved = this.definition.sections.remove(draggingSection);
                this.definition.sections.add(target, moved);
                this.selectedSection = target;
            }
            draggingSection = -1;
            rebuild();
            return true;
        }
        return super.mouseReleased(guiEvent(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        int button = event.button();
        float scale = guiScale();
        dragX /= scale;
        dragY /= scale;
        // The drag is consumed while a card is held. The card's position comes from the mouse in
        // the render pass, not from these deltas.
        if (button == 0 && draggingSection >= 0) {
            return true;
        }
        return super.mouseDragged(guiEvent(event), dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        mouseX = guiCoordinate(mouseX);
        mouseY = guiCoordinate(mouseY);
        int left = left();
        int top = top();
        if (this.definition.grouped && mouseX >= left + 8 && mouseX < left + 158
                && mouseY >= top + 145 && mouseY < top + 313) {
            // Each scroll notch moves one step, using only the sign of the delta. The list area is
            // 7 cards × 24 pixels tall, and the limit is the section count minus 7.
            this.sectionScroll = clamp(this.sectionScroll - (int) Math.signum(deltaY), 0,
                    Math.max(0, this.definition.sections.size() - 7));
            return true;
        }
        if (isSurvivalInventoryLayout() && mouseX >= left + 170 && mouseX < left + 170 + GRID_COLUMNS * GRID_SLOT
                && mouseY >= top + 145 && mouseY < top + 145 + SURVIVAL_GRID_ROWS * GRID_SLOT) {
            // Rows are rounded up: 40 stacks give (40 + 8) / 9 = 5 rows, so with 3 visible the
            // scroll ranges from 0 to 2.
            int rows = (editedItemCount() + GRID_COLUMNS - 1) / GRID_COLUMNS;
            this.itemRowScroll = clamp(this.itemRowScroll - (int) Math.signum(deltaY), 0,
                    Math.max(0, rows - SURVIVAL_GRID_ROWS));
            return true;
        }
        if (!isSurvivalInventoryLayout() && mouseX >= left + 170 && mouseX < left + 170 + GRID_COLUMNS * GRID_SLOT
                && mouseY >= top + 145 && mouseY < top + 145 + GRID_ROWS * GRID_SLOT) {
            int rows = (editedItems().size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
            this.itemRowScroll = clamp(this.itemRowScroll - (int) Math.signum(deltaY), 0,
                    Math.max(0, rows - GRID_ROWS));
            return true;
        }
        if (mouseX >= left + 350 && mouseX < left + 602
                && mouseY >= top + 145 && mouseY < top + 325) {
            // Scrolls one catalog row at a time, 14 items, bounded by the catalog size minus the
            // 140 visible slots; for 300 items the maximum offset is 160.
            this.catalogScroll = clamp(this.catalogScroll - (int) Math.signum(deltaY) * CATALOG_COLUMNS,
                    0, Math.max(0, catalog().size() - CATALOG_COLUMNS * CATALOG_ROWS));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * A right click removes one from the count, or the whole stack with Shift held. A left click
     * with an empty hand picks up the stack. Holding an item merges it into a matching stack up to
     * its max size, swaps it with a different stack, or appends it past the end.
     */
    private boolean handleSurvivalGridClick(int gridIndex, int button) {
        List<ItemStackDefinition> stacks = survivalEditedStacks();
        if (button == 1 && gridIndex < stacks.size()) {
            recordEditUndo();
            if (Minecraft.getInstance().hasShiftDown()) {
                stacks.remove(gridIndex);
            } else {
                ItemStackDefinition stack = stacks.get(gridIndex);
                stack.count--;
                if (stack.count <= 0) {
                    stacks.remove(gridIndex);
                }
            }
            AtelierBridge.ensureSurvivalStacks(this.definition);
            return true;
        }
        if (button != 0) {
            return false;
        }
        if (carriedItem.isEmpty()) {
            if (gridIndex >= stacks.size()) {
                return true;
            }
            recordEditUndo();
            carriedItem = itemStack(stacks.remove(gridIndex));
            AtelierBridge.ensureSurvivalStacks(this.definition);
            updateCarriedStatus();
            return true;
        }
        recordEditUndo();
        if (gridIndex < stacks.size()) {
            ItemStackDefinition target = stacks.get(gridIndex);
            if (target.itemId.equals(
                    BuiltInRegistries.ITEM.getKey(carriedItem.getItem()).toString())) {
                // Fills the target up to the item's max stack size. A stack of 60 out of 64 with
                // 10 carried takes 4, leaving 6 on the cursor.
                int moved = Math.min(carriedItem.getCount(), carriedItem.getMaxStackSize() - target.count);
                target.count += moved;
                carriedItem.shrink(moved);
            } else {
                ItemStack replaced = itemStack(target);
                stacks.set(gridIndex, stackDefinition(carriedItem));
                carriedItem = replaced;
            }
        } else {
            stacks.add(stackDefinition(carriedItem));
            carriedItem = ItemStack.EMPTY;
        }
        AtelierBridge.ensureSurvivalStacks(this.definition);
        updateCarriedStatus();
        return true;
    }

    /**
     * The same click rules as the survival grid, but on bare item ids with no counts. A right
     * click removes the id, and left clicks pick up, swap or append.
     */
    private boolean handleItemGridClick(int gridIndex, int button) {
        List<String> items = editedItems();
        if (button == 1 && gridIndex < items.size()) {
            recordEditUndo();
            items.remove(gridIndex);
            return true;
        }
        if (button != 0) {
            return false;
        }
        if (carriedItem.isEmpty()) {
            // An empty hand clicking an empty cell past the end is consumed, so the click does not
            // reach the catalog or other widgets.
            if (gridIndex >= items.size()) {
                return true;
            }
            recordEditUndo();
            carriedItem = itemStack(items.remove(gridIndex));
            updateCarriedStatus();
            return true;
        }

        recordEditUndo();
        String itemId = BuiltInRegistries.ITEM.getKey(carriedItem.getItem()).toString();
        if (gridIndex < items.size()) {
            String replaced = items.set(gridIndex, itemId);
            carriedItem = itemStack(replaced);
        } else {
            items.add(itemId);
            carriedItem = ItemStack.EMPTY;
        }
        updateCarriedStatus();
        return true;
    }

    private boolean insertCarriedItem(int insertionIndex) {
        List<String> items = editedItems();
        recordEditUndo();
        // The insertion index is clamped to the list size, so a gap past the end appends: index 9
        // in a 5-item list becomes 5.
        items.add(clamp(insertionIndex, 0, items.size()),
                BuiltInRegistries.ITEM.getKey(carriedItem.getItem()).toString());
        carriedItem = ItemStack.EMPTY;
        updateCarriedStatus();
        return true;
    }

    private boolean insertCarriedSurvivalStack(int insertionIndex) {
        List<ItemStackDefinition> stacks = survivalEditedStacks();
        recordEditUndo();
        stacks.add(clamp(insertionIndex, 0, stacks.size()), stackDefinition(carriedItem));
        carriedItem = ItemStack.EMPTY;
        AtelierBridge.ensureSurvivalStacks(this.definition);
        updateCarriedStatus();
        return true;
    }

    private void updateCarriedStatus() {
        this.status = carriedItem.isEmpty() ? Component.translatable("gui.quasano.choose_item")
                : Component.translatable("gui.quasano.selected_item", BuiltInRegistries.ITEM.getKey(carriedItem.getItem()));
    }

    @Override
    public void onClose() {
        // Commits typed text first. A definition still in preview is not saved, matching `apply`.
        commit();
        if (!this.definition.originalPreview) {
            AtelierStorage.save();
        }
        super.onClose();
    }

    /**
     * Any edit stops automatic syncing from sources. The first edit of a preview turns it into a
     * custom layout, so `apply` and `onClose` will store it.
     */
    private void markEdited() {
        this.definition.autoSyncSources = false;
        if (this.definition.originalPreview) {
            this.definition.originalPreview = false;
            this.definition.customLayout = true;
        }
    }

    private void rememberSelection() {
        AtelierStorage.setLastOpenedTab(this.definition);
        AtelierStorage.save();
    }

    /**
     * Centres the panel in scaled space. At a 500 × 300 window the scale is about 0.749, so the
     * scaled width is 668 and left is 24, and the scaled height is 401 and top is 5.
     */
    private int left() {
        return (guiWidth() - PANEL_WIDTH) / 2;
    }

    private int top() {
        return (guiHeight() - PANEL_HEIGHT) / 2;
    }

    /** Scales the panel down so it fits on screens smaller than the panel. */
    private float guiScale() {
        // Leaves an 8-pixel margin, and `Math.max(1, …)` keeps the scale positive on tiny windows.
        // The outer minimum with 1.0 means the panel is shrunk but not enlarged.
        float availableWidth = Math.max(1, this.width - 8);
        float availableHeight = Math.max(1, this.height - 8);
        return Math.min(1.0f, Math.min(availableWidth / PANEL_WIDTH, availableHeight / PANEL_HEIGHT));
    }

    private int guiWidth() {
        return Math.round(this.width / guiScale());
    }

    private int guiHeight() {
        return Math.round(this.height / guiScale());
    }

    /**
     * Converts a raw mouse coordinate into the scaled panel space used for drawing and
     * hit-testing.
     */
    private double guiCoordinate(double coordinate) {
        return coordinate / guiScale();
    }

    /**
     * Rebuilds the event with scaled coordinates and the original button information.
     */
    private MouseButtonEvent guiEvent(MouseButtonEvent event) {
        return new MouseButtonEvent(guiCoordinate(event.x()), guiCoordinate(event.y()), event.buttonInfo());
    }

    /**
     * Cards sit 24 pixels apart and are 22 pixels tall, leaving a 2-pixel gap. Index 3 with scroll
     * 1 is at top + 193.
     */
    private int sectionY(int index) {
        return top() + 145 + (index - this.sectionScroll) * 24;
    }

    /**
     * Only visible cards match, and clicks in the 2-pixel gaps return -1.
     */
    private int sectionAt(double mouseX, double mouseY) {
        if (mouseX < left() + 8 || mouseX >= left() + 158) {
            return -1;
        }
        for (int index = this.sectionScroll; index < Math.min(this.definition.sections.size(), this.sectionScroll + 7); index++) {
            int y = sectionY(index);
            if (mouseY >= y && mouseY < y + 22) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The index can point past the end of the list. The handlers compare it with the list size to
     * tell an empty cell from an occupied one.
     */
    private int itemAt(double mouseX, double mouseY) {
        int gridX = left() + 170;
        int gridY = top() + 145;
        int rows = isSurvivalInventoryLayout() ? SURVIVAL_GRID_ROWS : GRID_ROWS;
        if (mouseX < gridX || mouseX >= gridX + GRID_COLUMNS * GRID_SLOT || mouseY < gridY || mouseY >= gridY + rows * GRID_SLOT) {
            return -1;
        }
        int column = (int) ((mouseX - gridX) / GRID_SLOT);
        int row = (int) ((mouseY - gridY) / GRID_SLOT);
        return (this.itemRowScroll + row) * GRID_COLUMNS + column;
    }

    /**
     * Only the gaps count. The strip below a cell returns the start of the next row, and the strip
     * to its right returns the next column. Being 18 pixels into column 2 gives row × 9 + 3. At a
     * corner, the lower strip wins.
     */
    private int itemInsertionAt(double mouseX, double mouseY) {
        int gridX = left() + 170;
        int gridY = top() + 145;
        int rows = isSurvivalInventoryLayout() ? SURVIVAL_GRID_ROWS : GRID_ROWS;
        if (mouseX < gridX || mouseX >= gridX + GRID_COLUMNS * GRID_SLOT
                || mouseY < gridY || mouseY >= gridY + rows * GRID_SLOT) {
            return -1;
        }
        int column = (int) ((mouseX - gridX) / GRID_SLOT);
        int row = (int) ((mouseY - gridY) / GRID_SLOT);
        int horizontalOffset = (int) (mouseX - gridX - column * GRID_SLOT);
        int verticalOffset = (int) (mouseY - gridY - row * GRID_SLOT);
        if (verticalOffset >= GRID_SLOT_SIZE) {
            return (this.itemRowScroll + row + 1) * GRID_COLUMNS;
        }
        if (horizontalOffset >= GRID_SLOT_SIZE) {
            return (this.itemRowScroll + row) * GRID_COLUMNS + column + 1;
        }
        return -1;
    }

    /**
     * Uses the same index formula as `renderCatalog` on a freshly built catalog, so a click
     * matches what was drawn.
     */
    private Item catalogAt(double mouseX, double mouseY) {
        int gridX = left() + 350;
        int gridY = top() + 145;
        if (mouseX < gridX || mouseX >= gridX + CATALOG_COLUMNS * SLOT || mouseY < gridY || mouseY >= gridY + CATALOG_ROWS * SLOT) {
            return null;
        }
        int column = (int) ((mouseX - gridX) / SLOT);
        int row = (int) ((mouseY - gridY) / SLOT);
        int index = this.catalogScroll + row * CATALOG_COLUMNS + column;
        List<Item> items = catalog();
        return index < items.size() ? items.get(index) : null;
    }

    /**
     * Hit area of the 18 × 18 icon slot drawn by `renderIconSlot`.
     */
    private boolean iconSlotAt(double mouseX, double mouseY) {
        int x = left() + 8;
        int y = top() + 94;
        return mouseX >= x && mouseX < x + SLOT && mouseY >= y && mouseY < y + SLOT;
    }

    /**
     * The survival layout is chosen purely by this tab id.
     */
    private boolean isSurvivalInventoryLayout() {
        return this.definition != null && "minecraft:inventory".equals(this.definition.tabId);
    }

    /**
     * A leading "#" is optional. Six or fewer hex digits get a full alpha byte: "#3366CC" becomes
     * 0xFF3366CC. Eight digits keep their own alpha. Text that cannot be parsed returns the
     * fallback.
     */
    private static int parseColor(String raw, int fallback) {
        String normalized = raw.trim().replace("#", "");
        long value;
        try {
            value = Long.parseLong(normalized, 16);
            if (normalized.length() <= 6) {
                value |= 0xFF000000L;
            }
        } catch (NumberFormatException ignored) {
            return fallback;
        }
        return (int) value;
    }

    /**
     * Accepts finite values from 1 to 60000 milliseconds. Anything else, including NaN, infinity
     * or text that cannot be parsed, keeps the fallback.
     */
    private static float parseFrameTime(String raw, float fallback) {
        try {
            float value = Float.parseFloat(raw.trim());
            return Float.isFinite(value) && value >= 1.0f && value <= 60_000.0f ? value : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Non-finite or non-positive values show "100". Whole numbers show without decimals (50.0 →
     * "50"); others are rounded to one place (33.33 → "33.3").
     */
    private static String formatFrameTime(float value) {
        if (!Float.isFinite(value) || value <= 0.0f) {
            return "100";
        }
        return value == Math.rint(value)
                ? Integer.toString((int) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Always writes eight uppercase hex digits including alpha, for example "#FF3366CC", which
     * `parseColor` reads back with the alpha intact.
     */
    private static String formatColor(int color) {
        return String.format("#%08X", color);
    }

    /**
     * If `min` is greater than `max`, `min` wins. The scroll callers avoid that by passing a
     * maximum of at least 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
