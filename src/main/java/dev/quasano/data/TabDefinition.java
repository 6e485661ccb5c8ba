/*
 * Mutable tab record holding sections, a baseline snapshot of them, a flat item list, survival
 * stacks, and undo and redo lists for the flat, survival and grouped views. Both addSection and a
 * successful resetToBaseline set customLayout to true. The baseline stores deep copies of the
 * sections, and a reset restores fresh copies of it, so edits made after a reset never change the
 * baseline and it can be restored repeatedly.
 */
package dev.quasano.data;

import java.util.ArrayList;
import java.util.List;

public final class TabDefinition {
    public String tabId;
    public String title;
    public String iconItem = "minecraft:chest";
    public boolean hidden;
    public boolean customLayout;
    public boolean autoSyncSources = true;
    public boolean searchBar;
    public boolean searchBarConfigured;
    public boolean atelierSectionFormat;
    public boolean grouped = true;
    /**
     * This is the only field declared transient.
     */
    public transient boolean originalPreview;
    public List<SectionDefinition> sections = new ArrayList<>();
    public List<SectionDefinition> baselineSections = new ArrayList<>();

    public List<String> flatItems = new ArrayList<>();
    public List<ItemStackDefinition> survivalStacks = new ArrayList<>();
    public boolean survivalStacksInitialized;

    public List<String> flatUndoItems = new ArrayList<>();
    public List<String> flatRedoItems = new ArrayList<>();
    public List<ItemStackDefinition> survivalUndoStacks = new ArrayList<>();
    public List<ItemStackDefinition> survivalRedoStacks = new ArrayList<>();
    public List<SectionDefinition> groupedUndoSections = new ArrayList<>();
    public List<SectionDefinition> groupedRedoSections = new ArrayList<>();

    public TabDefinition() {}

    public TabDefinition(String tabId, String title) {
        this.tabId = tabId;
        this.title = title;
    }

    /**
     * Adding a section switches the tab to a custom layout.
     */
    public SectionDefinition addSection(String title) {
        customLayout = true;
        SectionDefinition section = SectionDefinition.create(title);
        sections.add(section);
        return section;
    }

    public void captureBaseline() {
        baselineSections = new ArrayList<>(sections.stream().map(SectionDefinition::copy).toList());
    }

    public boolean resetToBaseline() {
        // A null or empty baseline returns false and leaves sections untouched, so calling
        // captureBaseline on a tab with no sections makes every later reset a no-op.
        if (baselineSections == null || baselineSections.isEmpty()) return false;
        sections = new ArrayList<>(baselineSections.stream().map(SectionDefinition::copy).toList());
        customLayout = true;
        return true;
    }
}
