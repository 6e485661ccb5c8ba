/*
 * Starts the game with "gadgetsandgizmos" and imports its main tab into a new canvas, checking
 * section titles, items and full-length texture ids. The main tab is then selected in the editor,
 * its first section is renamed and applied, and the inventory shows the new title instead of the
 * tab's own first banner text. The second banner keeps its sprite.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 16, with Gadgets and Gizmos loaded: its main tab's sections import; its banners give way on a managed tab. */
class GadgetsAndGizmosTest {
    private static final String TAB = "gadgetsandgizmos:main (Gadgets and Gizmos)";

    @Test
    void mainTabSectionsImportAndItsBannersGiveWayOnAManagedTab() {
        TestGame.start("gadgetsandgizmos");
        String id = Editor.canvasId(Editor.onNewCanvas());
        Editor.pickTab("Import", "gadgets", TAB);
        TestGame.run("press Apply");
        // The imported sections follow the canvas's default Section 1.
        assertEquals("Section 1,Tools,Gadgets,Parts", Editor.titles(id));
        // Index 2 is the Gadgets section, and the items keep their full namespaced ids.
        assertEquals("[gadgetsandgizmos:grappling_hook,gadgetsandgizmos:jetpack,gadgetsandgizmos:magnet]",
                Editor.items(Editor.sections(id).get(2).getAsJsonObject().getAsJsonArray("items")));
        // The selected section's texture id, longer than a text field's default 32 characters, is kept whole.
        assertEquals("gadgetsandgizmos:creative_tab/tools", Editor.section(id, 1).get("texture").getAsString());
        assertEquals("gadgetsandgizmos:creative_tab/parts", Editor.section(id, 3).get("texture").getAsString());

        // Before the tab has a saved layout, its own first banner draws the text "Tools" at
        // 341,194.
        assertTrue(TestGame.run("key escape", "key escape", "inventory", "tab gadgetsandgizmos:main").contains("text Tools @341,194"));
        Editor.onNewCanvas();
        // Select loads the main tab itself into the editor, so the title typed next renames its
        // first section.
        Editor.pickTab("Select", "gadgets", TAB);
        TestGame.run(Editor.type("Section title", "Hand tools"));
        TestGame.run("press Apply");
        String managed = TestGame.run("key escape", "key escape", "inventory", "tab gadgetsandgizmos:main");
        assertTrue(managed.contains("text Hand tools @341,194") && !managed.contains("text Tools @"));
        // The second section's banner at 337,225 is still drawn with its sprite.
        assertTrue(managed.contains("sprite gadgetsandgizmos:creative_tab/gadgets @337,225"));
    }
}
