/*
 * Reorders tabs by dragging rows on the tab order screen, then checks the result on that screen,
 * in the creative inventory's tab list and in the saved tabOrder. Both tests share one game and
 * neither has a set order, so each one reads the row it moves from the screen instead of assuming
 * which tab is there.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: a row dragged in TabOrderScreen moves that tab in the creative inventory's tab list. */
class TabOrderTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    /** The id and title of the tab on the order screen's row (rows start at y=153, 22 px apart). */
    private static Matcher row(String screen, int row) {
        // The text sits 6 px below the row's top, so row 3 is matched at y 159 + 66 = 225; group 1
        // is the id and group 2 is the title in brackets.
        Matcher matcher = Pattern.compile("text (\\S+) \\((.*)\\) @195," + (159 + row * 22)).matcher(screen);
        // Fails with an assertion when no row is drawn at that y, before group() is ever called on
        // an unmatched matcher.
        assertTrue(matcher.find());
        return matcher;
    }

    @Test
    void draggedRowLeadsTheCreativeTabList() {
        Matcher fourth = row(TestGame.run("key escape", "key o", "press Tab order"), 3);
        assertEquals(fourth.group(1), row(TestGame.run("drag 300 220 300 155"), 0).group(1));
        // The trailing newline keeps @28,9 from matching the start of a longer coordinate such as
        // @28,90.
        assertTrue(TestGame.run("press Done", "key escape", "inventory").contains("text " + fourth.group(2) + " @28,9\n"));
        assertTrue(TestGame.layout().contains("\"tabOrder\": [\n    \"" + fourth.group(1) + "\""));
    }

    @Test
    void rowDroppedLowerGoesBeforeTheTargetAndSystemTabsKeepTheirPlace() {
        Matcher first = row(TestGame.run("key escape", "key o", "press Tab order"), 0);
        // Dropped on row 3 (y 225), the first tab ends up on row 2 (y 203), just before the
        // target.
        assertTrue(TestGame.run("drag 300 160 300 225").contains("text " + first.group(1) + " (" + first.group(2) + ") @195,203"));
        String inventory = TestGame.run("press Done", "key escape", "inventory");
        // Third in the creative tab list: y 9 + 2 × 18 = 45.
        assertTrue(inventory.contains("text " + first.group(2) + " @28,45\n"));
        for (String systemTab : new String[] {"Search Items @28,81", "Survival Inventory @28,99", "Saved Hotbars @28,117",
                "Operator Utilities @28,135"}) {
            assertTrue(inventory.contains("text " + systemTab + "\n"));
        }
        assertFalse(TestGame.run("key escape", "key o", "press Tab order").contains("(Canvas 2)"));
    }
}
