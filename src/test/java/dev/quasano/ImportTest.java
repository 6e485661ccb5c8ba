/*
 * Covers Select, Import, Import & hide, self-import and the Hidden tabs screen. Tools & Utilities
 * serves as a tab with sections, and new canvases serve as targets. label rebuilds the picker text
 * of a canvas, and filters of the form "canvas_N (" match exactly one canvas in Editor.pickTab.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 6, 7 and 8 (editor half): picking a tab, importing one, hiding tabs; a tab can't import itself. */
class ImportTest {
    private static final String TOOLS = "minecraft:tools_and_utilities (Tools & Utilities)";

    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /**
     * For "quasano:canvas_12" it returns "quasano:canvas_12 (Canvas 12)".
     */
    private static String label(String canvasId) {
        return canvasId + " (Canvas " + canvasId.substring("quasano:canvas_".length()) + ")";
    }

    @Test
    void selectLoadsAnUntouchedGroupedTabAsItsOriginalSections() {
        Editor.onNewCanvas("press Select");
        // Tools & Utilities only appears in the picker after scrolling down one step.
        assertTrue(TestGame.run("scroll 400 200 -1").contains("button \"" + TOOLS + "\""));
        // Escape closes the picker without choosing a tab.
        TestGame.run("key escape");
        String tools = Editor.pickTab("Select", "tools", TOOLS);
        assertTrue(tools.contains("Loaded the tab's current contents.") && tools.contains("text Utilities @131,221"));
        // The untouched tab shows its first item at the first grid slot and offers Convert format.
        assertTrue(tools.contains("item minecraft:diamond_sword @288,191") && tools.contains("button \"Convert format\" @407,109\n"));
        assertTrue(TestGame.run("press Convert format").contains("Converted to Atelier sections."));
        // After converting, the tab's own saved entry holds the two sections.
        assertEquals("Tools,Utilities", Editor.titles("minecraft:tools_and_utilities"));
    }

    @Test
    void importCopiesSectionsAndAsksWhenOnlyOneSideIsGrouped() {
        String id = Editor.canvasId(Editor.onNewCanvas());
        Editor.pickTab("Import", "tools", TOOLS);
        TestGame.run("press Apply");
        // Imported sections are appended after the canvas's Section 1.
        assertEquals("Section 1,Tools,Utilities", Editor.titles(id));
        assertEquals("[torch,crafting_table,furnace]", Editor.items(Editor.section(id, 2).getAsJsonArray("items")));
        // Food & Drinks has no sections while the canvas does, so the import asks through
        // ImportModeScreen how to add the items.
        assertTrue(Editor.pickTab("Import", "food", "minecraft:food_and_drinks (Food & Drinks)").startsWith("[ImportModeScreen]"));
        TestGame.run("press Add as new section", "press Apply");
        // "Add as new section" puts the food items into a fourth section, at index 3.
        assertEquals("[apple,bread,carrot,cooked_beef,golden_apple]",
                Editor.items(Editor.section(id, 3).getAsJsonArray("items")));
    }

    @Test
    void importAndHideFillsAFlatTabAndHidesTheSource() {
        String source = Editor.canvasId(Editor.onNewCanvas());
        Editor.pick("apple");
        Editor.slot(0, 0);
        // Apply saves the source. New canvas starts the target, and Grouped switches it to a flat
        // list.
        String target = Editor.canvasId(TestGame.run("press Apply", "press New canvas", "press Grouped"));
        // substring(8) drops "quasano:", so "canvas_1 (" matches canvas_1 but not canvas_10.
        assertTrue(Editor.pickTab("Import & hide", source.substring(8) + " (", label(source)).startsWith("[ImportModeScreen]"));
        TestGame.run("press Add items to flat list", "press Apply");
        assertEquals("[apple]", Editor.flatItems(target));
        // Import & hide marks the source hidden in the layout without a further Apply on the
        // source.
        assertTrue(Editor.saved(source).get("hidden").getAsBoolean());
    }

    @Test
    void importingATabIntoItselfIsRefused() {
        String id = Editor.canvasId(Editor.onNewCanvas());
        String shown = Editor.pickTab("Import", id.substring(8) + " (", label(id));
        assertTrue(shown.contains("A tab cannot import from itself."));
        // The refused import leaves the canvas with only its default section.
        assertEquals("Section 1", Editor.titles(id));
    }

    @Test
    void hideButtonAndHiddenTabsScreenToggleATab() {
        // Three New canvas presses give a fresh canvas, and Hide hides that third one.
        String id = Editor.canvasId(Editor.onNewCanvas("press New canvas", "press New canvas", "press Hide"));
        assertTrue(Editor.saved(id).get("hidden").getAsBoolean());
        // The first row of the Hidden tabs list is at 189,153, and scrolling one step moves it out
        // of view.
        String first = TestGame.run("press Hidden tabs").lines().filter(line -> line.endsWith("@189,153")).findFirst().orElseThrow();
        assertFalse(TestGame.run("scroll 400 200 -1").contains(first));
        // Filtering by the full id leaves this canvas listed as hidden ("*").
        String list = TestGame.run(Editor.type("Filter tabs", id));
        assertTrue(list.contains("button \"* " + label(id) + "\""));
        // Unhiding changes the entry's mark from "*" to "+".
        assertTrue(TestGame.run("press * " + label(id)).contains("button \"+ " + label(id) + "\""));
        assertFalse(Editor.saved(id).get("hidden").getAsBoolean());
    }
}
