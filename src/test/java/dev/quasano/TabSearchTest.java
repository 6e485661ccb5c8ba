/*
 * Builds a canvas tab with its own search bar in the editor once, then types into that bar and
 * checks which items, section titles and collapse toggles are drawn. The tests share the game and
 * the layout built in start(). Two of them clear the text they typed with backspaces, which also
 * checks that the full layout comes back when the query is empty.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcexpanded.fancytabsections.FancyTabSections;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 10: a tab's own search box narrows its items within its sections. */
class TabSearchTest {
    /** Canvas 1: an empty section, "bread, apple", and "bricks, stone" collapsed, with its search bar on. */
    @BeforeAll
    static void start() {
        TestGame.start();
        // Editor clicks that build the Canvas 1 described above, turn its search on and apply it.
        TestGame.run("key o", "press Add section", "click 522 191", "click 290 193", "click 486 191", "click 310 193",
                "press Add section", "click 540 191", "click 290 193", "click 504 227", "click 310 193", "press Expanded",
                "press Search: off", "press Apply", "key escape");
    }

    @Test
    void typingNarrowsSectionsAndClearingBringsTheLayoutBack() {
        String found = TestGame.run("inventory", "tab quasano:canvas_1", "type apple");
        assertTrue(found.contains("field Search Items = \"apple\""));
        assertTrue(found.contains("item minecraft:apple @338,208"));
        // Neither the second slot (where bread was) nor the collapsed section's + toggle at (487,
        // 230) is drawn, since neither matches "apple".
        assertFalse(found.contains("@356,208") || found.contains("@487,230"));
        // Appends to the field, making "applezz", which matches nothing.
        String none = TestGame.run("type zz");
        assertFalse(none.contains("@338,208") || none.contains("@487,194"));
        // With no results, the tab's first registered entry is the search-empty one.
        assertEquals(Identifier.parse("quasano:search_empty/quasano/canvas_1"),
                FancyTabSections.REGISTERED_TABS.get(Identifier.parse("quasano:canvas_1")).getFirst().id());
        // Seven backspaces erase all seven letters of "applezz".
        String cleared = TestGame.run("key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace");
        assertTrue(cleared.contains("item minecraft:bread @338,208\n  item minecraft:apple @356,208"));
        assertTrue(cleared.contains("text + @487,230"));
    }

    /** Issue 9, slip 1: the empty first section is left out of the layout, so sections are matched by id. */
    @Test
    void sectionAfterAnEmptyOneKeepsItsOwnCollapsedState() {
        String found = TestGame.run("inventory", "tab quasano:canvas_1", "type br");
        assertTrue(found.contains("item minecraft:bread @338,208"));
        // Bricks match "br", yet their section stays collapsed: its title and + toggle are drawn,
        // but no bricks.
        assertTrue(found.contains("text - @487,194\n  text New section @341,230\n  text + @487,230"));
        assertFalse(found.contains("minecraft:bricks @338"));
    }

    @Test
    void togglesWhileSearchingApplyToTheResultsOnly() {
        // A click on the second section's + (drawn at 487, 230) expands it within the results,
        // showing the bricks.
        String expanded = TestGame.run("inventory", "tab quasano:canvas_1", "type br", "click 488 232");
        assertTrue(expanded.contains("item minecraft:bricks @338,244"));
        // Shift-clicking a toggle collapses both sections, so the second header moves up to y 212.
        String collapsed = TestGame.run("shift on", "click 488 196", "shift off");
        assertTrue(collapsed.contains("text + @487,194") && collapsed.contains("text + @487,212"));
        String cleared = TestGame.run("key backspace", "key backspace");
        // After clearing, bread shows and the second section is collapsed again, so the toggles
        // made while searching did not change the layout.
        assertTrue(cleared.contains("item minecraft:bread @338,208") && cleared.contains("text + @487,230"));
    }
}
