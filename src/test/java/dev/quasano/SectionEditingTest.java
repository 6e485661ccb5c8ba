/*
 * @BeforeAll builds canvas_1 once: apple and bread in the first section and diamond in the second.
 * The tests then change its sections from the creative inventory and share that canvas. savedItems
 * reads a section's item list straight from the layout JSON as raw text, with the quotes left in.
 * Banners sit at y=190 and 226, and each banner's toggle is at x=487 or 488.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 11: sections edited in the creative inventory (banner rows at y=190 and 226, toggles at x=488). */
class SectionEditingTest {
    /** Canvas 1: "apple, bread" and "diamond". */
    @BeforeAll
    static void start() {
        TestGame.start();
        // Clicks at 486,191 and 522,191 pick catalog items that go into grid slots at 290,193 and
        // 310,193. Add section then starts the second section, which gets the item picked at
        // 684,191.
        TestGame.run("key o", "click 486 191", "click 290 193", "click 522 191", "click 310 193", "press Add section",
                "click 684 191", "click 290 193", "press Apply", "key escape");
    }

    private static String savedItems(int section) {
        return JsonParser.parseString(TestGame.layout()).getAsJsonObject().getAsJsonObject("tabs")
                .getAsJsonObject("quasano:canvas_1").getAsJsonArray("sections").get(section).getAsJsonObject()
                .get("items").toString();
    }

    @Test
    void heldItemDroppedOnABannerJoinsItsSectionAndRightClickRemoves() {
        // Picks up the first item of Ingredients at 340,192 and keeps it held for the next tab.
        TestGame.run("inventory", "tab minecraft:ingredients", "click 340 192");
        // Dropping the held item on the second banner appends it to that section after diamond, at
        // 356,244.
        assertTrue(TestGame.run("tab quasano:canvas_1", "click 360 232").contains("item minecraft:stick @356,244"));
        // A right click on the first item of the first section removes it, so bread moves to
        // 338,208.
        assertTrue(TestGame.run("click 340 210 1").contains("item minecraft:bread @338,208\n  item minecraft:diamond @338,244"));
        assertEquals("[\"minecraft:bread\"]", savedItems(0));
        assertEquals("[\"minecraft:diamond\",\"minecraft:stick\"]", savedItems(1));
    }

    @Test
    void itemDroppedTwiceIsKeptOnce() {
        // Drops the same item on the second banner twice; the section must still hold it only
        // once.
        TestGame.run("inventory", "tab minecraft:ingredients", "click 340 192", "tab quasano:canvas_1", "click 360 232", "click 360 232");
        assertEquals("[\"minecraft:diamond\",\"minecraft:stick\"]", savedItems(1));
    }

    @Test
    void toggleCollapsesOneSectionAndShiftAllOfThem() {
        // Collapsing the first section removes its item row, so the second banner's toggle moves
        // up from 230 to 212.
        String one = TestGame.run("inventory", "tab quasano:canvas_1", "click 488 196");
        assertTrue(one.contains("text + @487,194") && one.contains("text - @487,212"));
        // With shift held, a click on one toggle collapses every section.
        String all = TestGame.run("shift on", "click 488 214");
        assertTrue(all.contains("text + @487,194") && all.contains("text + @487,212"));
        String expanded = TestGame.run("click 488 196", "shift off");
        // Expanding everything puts the second banner back at 230, one item row below.
        assertTrue(expanded.contains("text - @487,194") && expanded.contains("text - @487,230"));
    }
}
