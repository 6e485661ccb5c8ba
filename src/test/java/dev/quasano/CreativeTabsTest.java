/*
 * Checks what canvases, hidden tabs and textured banners look like in the creative inventory,
 * reading the screen text that TestGame.run returns. The @BeforeAll step writes two blank
 * 162-pixel-wide PNGs before the game starts: plain.png is 18 pixels high and strip.png is 36.
 * showNewCanvas builds a fresh canvas in the editor and opens it in the inventory by the id the
 * editor displays. In inventory text, grid items start at x=338 and step 18 pixels, banner rows
 * start at y=189 or 190, and tab entries are listed at x=28.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3, 8 and 13 in the creative inventory: a canvas's title, icon and layout, hidden tabs, textured banners. */
class CreativeTabsTest {
    @BeforeAll
    static void start() throws IOException {
        // The textures folder is the sibling of the layout file, and both images are written
        // before TestGame.start.
        Path textures = TestGame.layoutFile().resolveSibling("textures");
        ImageIO.write(new BufferedImage(162, 18, BufferedImage.TYPE_INT_ARGB), "png", textures.resolve("plain.png").toFile());
        ImageIO.write(new BufferedImage(162, 36, BufferedImage.TYPE_INT_ARGB), "png", textures.resolve("strip.png").toFile());
        TestGame.start();
    }

    /** Makes a new canvas in the editor with the actions given, applies it and selects it in the creative inventory. */
    private static String showNewCanvas(String... actions) {
        // Reads the new canvas id from the "text quasano:canvas_N @" line on the editor screen.
        // The first escape closes the screen left open by an earlier call or test.
        Matcher id = Pattern.compile("text (quasano:canvas_\\d+) @").matcher(TestGame.run("key escape", "key o", "press New canvas"));
        assertTrue(id.find());
        TestGame.run(actions);
        // Apply must come before leaving the editor, so the inventory shows the edited canvas.
        return TestGame.run("press Apply", "key escape", "inventory", "tab " + id.group(1));
    }

    private static long listedTabs(String inventory) {
        return inventory.lines().filter(line -> line.matches("  text .* @28,\\d+")).count();
    }

    @Test
    void canvasShowsItsTitleIconAndItemsAndUnusedCanvasesStayOut() {
        // The count is taken before the new canvas exists, so the +1 below shows that only the
        // filled canvas joined the list and the unused canvases stayed out.
        long listed = listedTabs(TestGame.run("inventory"));
        // Pressing Grouped switches the canvas to a flat list. The clicks pick catalog items and
        // drop them into grid slots (290,193 and 310,193), and 126,140 sets the held item as the
        // icon. The single backspace trims the last character of the default title, so the
        // asserted title reads "Canvas Gems".
        String shown = showNewCanvas("press Grouped", "click 684 191", "click 126 140", "click 290 193",
                "click 486 191", "click 310 193", "press Tab name", "key backspace", "type Gems");
        // The icon at x=10 and the title at x=28 must sit on the same entry, one line after the
        // other.
        assertTrue(Pattern.compile("item minecraft:diamond @10,\\d+\n  text Canvas Gems @28,").matcher(shown).find());
        // With no banner row in flat mode, the first item row is at y=190, and the second slot is
        // 18 pixels to the right (338 to 356).
        assertTrue(shown.contains("item minecraft:diamond @338,190\n  item minecraft:apple @356,190"));
        assertEquals(listed + 1, listedTabs(shown));
    }

    @Test
    void hiddenTabShowsNothingUntilUnhidden() {
        String hidden = TestGame.run("key escape", "key o", "press Select", "press minecraft:food_and_drinks (Food & Drinks)",
                "press Hide", "key escape", "inventory", "tab minecraft:food_and_drinks");
        assertFalse(hidden.contains("text Food & Drinks @28,"));
        // Nothing is drawn in the first grid slot, so the hidden tab shows no items at all.
        assertFalse(hidden.contains("@338,190"));
        // In the Hidden tabs list a "*" entry marks a hidden tab and pressing it unhides it. The
        // two escapes close that list and then the editor.
        String shown = TestGame.run("key escape", "key o", "press Hidden tabs", "press * minecraft:food_and_drinks",
                "key escape", "key escape", "inventory", "tab minecraft:food_and_drinks");
        assertTrue(shown.contains("text Food & Drinks @28,"));
        assertTrue(shown.contains("item minecraft:apple @338,190"));
    }

    @Test
    void hidingAgainAfterAResetUnhidesTheOriginalItemsNotAnEarlierLayout() {
        // A right-click on the first grid slot removes its item, and Apply saves that edit. After
        // Hide, Unhide and Reset, a second Hide and Unhide must bring back the original contents,
        // not the applied layout.
        TestGame.run("key escape", "key o", "press Select", "press minecraft:ingredients (Ingredients)", "click 291 194 1",
                "press Apply", "press Hide", "press Unhide", "press Reset", "press Hide", "press Unhide");
        String shown = TestGame.run("key escape", "inventory", "tab minecraft:ingredients");
        // The stick back in the first slot shows the original items were restored.
        assertTrue(shown.contains("item minecraft:stick @338,190"));
    }

    @Test
    void tabWithSectionsIsListedWithItsItemsAgainWhenUnhidden() {
        TestGame.run("key escape", "key o", "press Hidden tabs");
        // Editor.type clears the filter with 32 backspaces before typing "tools".
        TestGame.run(Editor.type("Filter tabs", "tools"));
        // The "+" press hides the tab and the "*" press unhides it, so the tab goes through one
        // full hide cycle.
        TestGame.run("press + minecraft:tools_and_utilities", "press * minecraft:tools_and_utilities");
        String shown = TestGame.run("key escape", "key escape", "inventory", "tab minecraft:tools_and_utilities");
        assertTrue(shown.contains("text Tools & Utilities @28,"));
        // Items of a tab with sections start at y=208, one row below the banner at 190.
        assertTrue(shown.contains("item minecraft:diamond_sword @338,208"));
    }

    @Test
    void groupedCanvasDrawsTexturedBannersAndLeavesOutCollapsedItems() {
        // The first section gets an item and plain.png. Add section creates a second section with
        // another item and strip.png, and pressing Expanded collapses that second section.
        String shown = showNewCanvas("click 684 191", "click 290 193", "press Texture", "type plain.png",
                "press Add section", "click 486 191", "click 290 193", "press Texture", "type strip.png", "press Expanded");
        assertTrue(shown.contains("item minecraft:diamond @338,208"));
        // The collapsed section's item is left out of every grid slot.
        assertFalse(shown.contains("item minecraft:apple @338"));
        // The second banner sits one banner row (18) plus one item row (18) below the first, so
        // its toggle is at 194 + 36 = 230.
        assertTrue(shown.contains("text - @487,194") && shown.contains("text + @487,230"));
        // plain.png holds one 18-pixel frame, so its texture offset v is always 0.
        assertTrue(Pattern.compile("texture quasano:user/\\S+ v=0 @337,189\n  text Section 1").matcher(shown).find());
        // strip.png holds two 18-pixel frames stacked, so v is 0 or 18 depending on the frame
        // shown.
        assertTrue(Pattern.compile("texture quasano:user/\\S+ v=(0|18) @337,225\n  text New section").matcher(shown).find());
    }
}
