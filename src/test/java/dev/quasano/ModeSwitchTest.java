/*
 * Three sections are merged by Grouped and then split by Flat into one section; Delete section
 * must then remove that one section, leaving no section title field.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Switching grouped -> flat -> grouped selects the one section left, so it can be deleted. */
class ModeSwitchTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    void deleteAfterSwitchingBackToGroupedRemovesTheOnlySection() {
        TestGame.run("key o", "press Add section", "press Add section", "press Grouped");
        // Flat makes a single section that is already selected, so Delete section acts on it
        // straight away.
        String editor = TestGame.run("press Flat", "press Delete section");
        assertTrue(editor.startsWith("[QuasaNoScreen]"));
        assertFalse(editor.contains("field Section title"));
    }
}
