/*
 * Drives the editor through the Editor helpers and checks both the screen text and the JSON layout
 * that Editor.saved reads back. Most tests make their own canvas with Editor.onNewCanvas and take
 * its id from the screen with Editor.canvasId, so saved checks look only at that canvas. Item and
 * section edits are read back only after a press of Apply. The @BeforeAll step writes plain.png
 * (one 18-pixel frame) and strip.png (two frames) next to the layout file for the texture picker
 * tests.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3 (editor half), 4, 5 and 13 (texture picker) in the editor, and the rules they rest on. */
class EditorTest {
    @BeforeAll
    static void start() throws Exception {
        Path textures = TestGame.layoutFile().resolveSibling("textures");
        ImageIO.write(new BufferedImage(162, 18, BufferedImage.TYPE_INT_ARGB), "png", textures.resolve("plain.png").toFile());
        ImageIO.write(new BufferedImage(162, 36, BufferedImage.TYPE_INT_ARGB), "png", textures.resolve("strip.png").toFile());
        TestGame.start();
    }

    @Test
    void newCanvasTakesNameAndIconAndApplySavesIt() {
        // Editor.type clears the field with 32 backspaces first, so the default title is fully
        // replaced.
        String id = Editor.canvasId(Editor.onNewCanvas(Editor.type("Tab name", "My Tools")));
        // Editor.pick filters the catalog and clicks its first slot at 469,192, leaving that item
        // held.
        Editor.pick("iron_pickaxe");
        // Clicking the icon slot at 130,145 while holding the pickaxe makes it the canvas icon.
        String shown = TestGame.run("click 130 145", "press Apply");
        assertTrue(shown.contains("field Tab name = \"My Tools\"") && shown.contains("item minecraft:iron_pickaxe @126,140"));
        assertEquals("My Tools", Editor.saved(id).get("title").getAsString());
        assertEquals("minecraft:iron_pickaxe", Editor.saved(id).get("iconItem").getAsString());
        // A right-click (button 1) on the icon slot clears it, and the saved icon then falls back
        // to minecraft:chest.
        TestGame.run("click 130 145 1", "press Apply");
        assertEquals("minecraft:chest", Editor.saved(id).get("iconItem").getAsString());
    }

    @Test
    void itemsArePlacedSwappedInsertedRemovedAndClearedInBothModes() {
        String id = Editor.canvasId(Editor.onNewCanvas());
        String filtered = Editor.pick("bread");
        // Filtering by "bread" leaves bread in the first catalog slot and drops apple from the
        // list.
        assertTrue(filtered.contains("item minecraft:bread @468,191") && !filtered.contains("minecraft:apple"));
        // Editor.slot clicks x = 288 + 20 × index at y=191, so slot(0, 0) is a left click at
        // 288,191 and slot(2, 1) a right click at 328,191.
        Editor.slot(0, 0);
        Editor.pick("apple");
        Editor.slot(0, 0); // swaps: apple placed, bread held
        Editor.slot(1, 0);
        Editor.pick("diamond");
        // x=305 lies between slot 0 (288) and slot 1 (308), so the held diamond is inserted rather
        // than placed on a slot.
        TestGame.run("click 305 191"); // between the first two slots
        Editor.slot(2, 1); // right-click removes the bread
        Editor.slot(0, 0); // picks the apple up
        Editor.slot(1, 0);
        TestGame.run("press Apply");
        // Checks the combined result of the swap, insert, removal and pickup above.
        assertEquals("[diamond,apple]", Editor.items(Editor.section(id, 0).getAsJsonArray("items")));
        // Pressing Grouped switches to the flat list, which takes over the section's items. Bread
        // then goes into the third slot.
        TestGame.run("press Grouped");
        Editor.pick("bread");
        Editor.slot(2, 0);
        TestGame.run("press Clear items", "press Apply");
        assertEquals("[]", Editor.flatItems(id));
        // A single Undo brings back every item that Clear items removed.
        TestGame.run("press Undo", "press Apply");
        assertEquals("[diamond,apple,bread]", Editor.flatItems(id));
    }

    @Test
    void sectionsAreAddedStyledReorderedDeletedAndReset() {
        // Add section creates a second section and selects it, so the typed title and colours go
        // to it.
        String id = Editor.canvasId(Editor.onNewCanvas("press Add section"));
        TestGame.run(Editor.type("Section title", "Ores"));
        // A six-digit colour is saved with full alpha: #FF0000 becomes 0xFFFF0000.
        TestGame.run(Editor.type("Text", "#FF0000"));
        // Each button is labelled with its current state, so pressing them turns sticky and border
        // on and collapses the section. The drag from y=215 to y=195 moves the new section above
        // Section 1.
        TestGame.run("press Sticky: off", "press Border: off", "press Expanded", "drag 130 215 130 195", "press Apply");
        assertEquals("Ores,Section 1", Editor.titles(id));
        JsonObject ores = Editor.section(id, 0);
        assertEquals(0xFFFF0000, ores.get("textColor").getAsInt());
        assertTrue(ores.get("sticky").getAsBoolean() && ores.get("bannerBorderEnabled").getAsBoolean()
                && ores.get("collapsed").getAsBoolean());
        TestGame.run("press Delete section", "press Apply");
        assertEquals("Section 1", Editor.titles(id));
        // Reset throws away the section added since the last Apply, and the saved titles stay as
        // they were.
        String reset = TestGame.run("press Add section", "press Reset");
        assertTrue(reset.contains("Tab reset.") && !reset.contains("New section"));
        assertEquals("Section 1", Editor.titles(id));
    }

    @Test
    void searchToggleKeepsATypedSectionTitle() {
        String id = Editor.canvasId(Editor.onNewCanvas(Editor.type("Section title", "Gems")));
        // Toggling Search must not overwrite the typed but unapplied section title.
        assertTrue(TestGame.run("press Search: off").contains("field Section title = \"Gems\""));
        TestGame.run("press Apply");
        assertEquals("Gems", Editor.titles(id));
    }

    @Test
    void texturePickerSetsAFileAndAStripOfTwoFramesAnimates() {
        // A right-click at 290,405 opens the texture picker for the selected section.
        assertTrue(Editor.onNewCanvas("click 290 405 1").startsWith("[TexturePickerScreen]"));
        TestGame.run(Editor.type("Texture", "strip.png"));
        // A texture with more than one frame makes the animation button show "Always". Pressing it
        // switches the section to play on hover.
        assertTrue(TestGame.run("press Use").contains("button \"Always\" @345,401\n"));
        TestGame.run("press Always");
        // The canvas id is read from this screen, which still shows the tab id line.
        String id = Editor.canvasId(TestGame.run(Editor.type("Frame ms", "250")));
        TestGame.run("press Apply");
        JsonObject strip = Editor.section(id, 0);
        assertEquals("strip.png", strip.get("texture").getAsString());
        // strip.png is 36 pixels high, which is two frames of 18.
        assertEquals(2, strip.get("animationFrames").getAsInt());
        assertEquals(250.0f, strip.get("animationFrameTimeMs").getAsFloat());
        assertTrue(strip.get("animatedTexture").getAsBoolean() && strip.get("animateOnHover").getAsBoolean());
        TestGame.run("click 290 405 1");
        TestGame.run(Editor.type("Texture", "plain.png"));
        // A single-frame texture turns the animation button to an inactive "Still", and the frame
        // count drops to 1.
        assertTrue(TestGame.run("press Use", "press Apply").contains("button \"Still\" @345,401 (inactive)"));
        assertEquals(1, Editor.section(id, 0).get("animationFrames").getAsInt());
    }

    @Test
    void badColourKeepsTheOldValue() {
        // A colour given without # or alpha is stored opaque: "12ab34" becomes 0xFF12AB34.
        String id = Editor.canvasId(Editor.onNewCanvas(Editor.type("Banner", "12ab34")));
        TestGame.run("press Apply");
        assertEquals(0xFF12AB34, Editor.section(id, 0).get("bannerColor").getAsInt());
        TestGame.run(Editor.type("Banner", "zz"));
        TestGame.run(Editor.type("Text BG", "#80FF0000"));
        // "zz" is rejected and the field shows the kept colour normalised to #FF12AB34. The valid
        // eight-digit Text BG entered in the same Apply keeps its own alpha of 0x80.
        assertTrue(TestGame.run("press Apply").contains("field Banner = \"#FF12AB34\""));
        assertEquals(0xFF12AB34, Editor.section(id, 0).get("bannerColor").getAsInt());
        assertEquals(0x80FF0000, Editor.section(id, 0).get("textBackgroundColor").getAsInt());
    }

    @Test
    void undoAndRedoGoOneStep() {
        String id = Editor.canvasId(Editor.onNewCanvas("press Grouped"));
        Editor.pick("apple");
        Editor.slot(0, 0);
        Editor.pick("bread");
        Editor.slot(1, 0);
        // Two Undo presses leave only apple, and the single Redo below brings bread back.
        TestGame.run("press Undo", "press Undo", "press Apply");
        assertEquals("[apple]", Editor.flatItems(id));
        TestGame.run("press Redo", "press Apply");
        assertEquals("[apple,bread]", Editor.flatItems(id));
        // Undo and Redo also cover adding a section after switching back to sections with Flat.
        TestGame.run("press Flat", "press Add section", "press Undo", "press Apply");
        assertEquals(1, Editor.sections(id).size());
        TestGame.run("press Redo", "press Apply");
        assertEquals(2, Editor.sections(id).size());
    }

    @Test
    void switchingModesMergesSectionsIntoOneFlatListAndBack() {
        // A new canvas starts with one section, Section 1, and the next steps put apple in it and
        // apple and bread in a second section.
        String id = Editor.canvasId(Editor.onNewCanvas());
        Editor.pick("apple");
        Editor.slot(0, 0);
        TestGame.run("press Add section");
        Editor.pick("apple");
        Editor.slot(0, 0);
        Editor.pick("bread");
        Editor.slot(1, 0);
        TestGame.run("press Grouped", "press Apply");
        // Merging into the flat list keeps the apple that was in both sections only once.
        assertEquals("[apple,bread]", Editor.flatItems(id));
        // Switching back with Flat makes one section named Section 1 that holds the whole flat
        // list.
        assertTrue(TestGame.run("press Flat", "press Apply").contains("field Section title = \"Section 1\""));
        assertEquals("Section 1", Editor.titles(id));
        assertEquals("[apple,bread]", Editor.items(Editor.section(id, 0).getAsJsonArray("items")));
    }
}
