/*
 * Presses New canvas 256 times in one run, then checks the refusal message, the last canvas shown,
 * its saved entry, and that canvas_257 never appears in the saved layout.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "New canvas" stops at the 256 canvas tabs there are. */
class CanvasLimitTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void newCanvasBeyondTheLastOneIsRefused() {
        TestGame.run("key o");
        // Sends all 256 presses as one action list, so the returned text is the screen after the
        // final press.
        String shown = TestGame.run(Collections.nCopies(256, "press New canvas").toArray(String[]::new));
        assertTrue(shown.contains("All canvas slots are in use.") && shown.contains("text quasano:canvas_256 @125,165"));
        assertTrue(Editor.saved("quasano:canvas_256").get("customLayout").getAsBoolean());
        // The layout is read as raw text, so any mention of canvas_257 fails the check.
        assertFalse(TestGame.layout().contains("canvas_257"));
    }
}
