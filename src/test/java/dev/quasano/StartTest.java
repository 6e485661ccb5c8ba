/*
 * Checks that the number of registered tabs in the quasano namespace equals
 * AtelierTabs.CANVAS_COUNT, up to canvas_256. It also checks that an untouched tab previews its
 * captured original items, and that O opens the editor on the stored last opened tab.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quasano.data.AtelierStorage;
import dev.quasano.tab.AtelierTabs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the loader loads the mod, and O opens the editor. */
class StartTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void loadRegistersCanvasesAndCapturesOriginalContents() {
        // Counts every creative tab registry key whose namespace is quasano.
        assertEquals(AtelierTabs.CANVAS_COUNT, BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .filter(id -> id.getNamespace().equals("quasano")).count());
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(Identifier.fromNamespaceAndPath("quasano", "canvas_256")));
        // Captured original contents show as the preview of an untouched tab.
        assertTrue(TestGame.run("key o", "press Select", "press minecraft:food_and_drinks (Food & Drinks)")
                .contains("item minecraft:golden_apple"));
    }

    @Test
    void pressingOOpensTheEditorOnTheLastOpenedTab() {
        // Escape first, so O opens the editor whichever of this class's tests ran before.
        String editor = TestGame.run("key escape", "key o");
        assertTrue(editor.startsWith("[QuasaNoScreen]"));
        assertTrue(editor.contains("button \"New canvas\""));
        // The id comes from the live storage state, so the check follows whatever tab was opened
        // last.
        assertTrue(editor.contains("text " + AtelierStorage.state().lastOpenedTabId + " @"));
    }
}
