/*
 * Writes a layout before the game starts with a flat canvas_4 titled "Saved" and a custom Tools &
 * Utilities tab. That tab has one section that is linked to a source section of the same tab and
 * lists only a diamond sword. The tests then check that the editor reopens on lastOpenedTabId with
 * that title, and that the linked section shows the source section's items at start.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: a layout saved before a restart comes back; an unreadable one is logged and left empty. */
class LayoutFileTest {
    @BeforeAll
    static void start() throws Exception {
        // The layout's folder may not exist before the first start, so it is created before the
        // file is written.
        Files.createDirectories(TestGame.layoutFile().getParent());
        Files.writeString(TestGame.layoutFile(), """
                {"tabs": {"quasano:canvas_4": {"tabId": "quasano:canvas_4", "title": "Saved", "customLayout": true,
                  "grouped": false, "flatItems": ["minecraft:diamond"]},
                  "minecraft:tools_and_utilities": {"tabId": "minecraft:tools_and_utilities", "customLayout": true,
                    "sections": [{"id": "tools", "title": "Tools", "sourceTabId": "minecraft:tools_and_utilities",
                      "sourceSectionId": "minecraft:tools", "items": ["minecraft:diamond_sword"]}]}},
                  "lastOpenedTabId": "quasano:canvas_4"}""");
        TestGame.start();
    }

    @Test
    void savedLayoutComesBackAfterRestart() {
        String editor = TestGame.run("key o");
        assertTrue(editor.contains("field Tab name = \"Saved\""));
        assertTrue(editor.contains("quasano:canvas_4"));
    }

    @Test
    void aSyncedTabTakesItsSourceSectionsItemsAtStart() {
        String shown = TestGame.run("inventory", "tab minecraft:tools_and_utilities");
        TestGame.run("key escape");
        // The iron pickaxe in the second slot is not in the written file, so it must come from the
        // source section.
        assertTrue(shown.contains("item minecraft:iron_pickaxe @356,208"));
    }
}
