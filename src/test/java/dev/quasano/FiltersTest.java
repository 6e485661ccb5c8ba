/*
 * Starts the game with "filters" and imports Building Blocks, whose filters become sections after
 * the canvas's own Section 1. It then opens the canvas in the inventory and checks that pressing
 * the Wood filter and clicking the Wood section's toggle each change both of them.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 14, with the Filters mod loaded: its filters import as sections, and section and filter button stay in step. */
class FiltersTest {
    /**
     * Takes "enabled" or "disabled" and matches the Wood filter's sprite at its button position.
     */
    private static final String WOOD_FILTER = "sprite filters:filter_%s @301,209";

    @Test
    void filtersBecomeSectionsWhoseButtonsAndTogglesStayInStep() {
        TestGame.start("filters");
        // Filters' own controls stay off a tab without sections.
        assertFalse(TestGame.run("inventory", "tab minecraft:building_blocks").contains("button \"Wood\""));
        String id = Editor.canvasId(Editor.onNewCanvas());
        Editor.pickTab("Import", "building", "minecraft:building_blocks (Building Blocks)");
        TestGame.run("press Apply");
        assertEquals("Section 1,Stone,Wood,Glass and bricks", Editor.titles(id));
        // The third section (index 2) is Wood, and it keeps the filter it came from.
        assertEquals("filters/1", Editor.sections(id).get(2).getAsJsonObject().get("sourceSectionId").getAsString());

        String canvas = TestGame.run("key escape", "key escape", "inventory", "tab " + id);
        assertTrue(canvas.contains("button \"Wood\" @301,209") && canvas.contains(WOOD_FILTER.formatted("enabled")));
        String pressed = TestGame.run("press Wood");
        // The Wood section's toggle at y=230 shows "+" (collapsed), and oak log is gone from the
        // grid.
        assertTrue(pressed.contains("text + @487,230") && !pressed.contains("item minecraft:oak_log @338"));
        assertTrue(pressed.contains(WOOD_FILTER.formatted("disabled")));
        String toggled = TestGame.run("click 487 230");
        // Expanding the section puts oak log back at y=244 and turns the filter back on.
        assertTrue(toggled.contains("item minecraft:oak_log @338,244") && toggled.contains(WOOD_FILTER.formatted("enabled")));
    }
}
