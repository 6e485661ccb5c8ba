package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 12: a grouped layout on the survival tab turns its storage rows into a grid of sections that stash stacks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SurvivalStashTest {
    @BeforeAll
    static void start() {
        TestGame.start();
    }

    @Test
    @Order(1)
    void groupedSurvivalTabStashesStacksWithTheirCounts() {
        // Group the tab in the editor and give its section a stone and an ender pearl from the library.
        TestGame.run("key o", "press Select", "press minecraft:inventory (Survival Inventory)", "press Flat",
                "click 504 227", "click 290 193", "click 504 209", "click 310 193", "press Apply", "key escape",
                "inventory", "tab minecraft:inventory");
        // The hotbar's 64 stones fill the section's stone up to 64; the one left over goes into the section.
        String shown = TestGame.run("click 346 292", "click 341 246", "click 395 246");
        // Library items arrive with count 1. Adding 64 stones to that 1 caps it at 64, and the
        // leftover 1, placed at column 3, is saved as a third stack.
        assertTrue(shown.contains("text Section 1 @341,229") && shown.contains("count 64 @338,243"));
        assertEquals("[stone 64, ender_pearl 1, stone 1]", SurvivalStashRulesTest.stash());
    }

    @Test
    @Order(2)
    void aStackCarriedWhenTheInventoryClosesIsDroppedNotLost() {
        // The 64 stones are carried, not stashed, when the escape key closes the inventory, so
        // they are dropped.
        TestGame.run("click 341 246", "key escape");
        assertEquals("[ender_pearl 1, stone 1]", SurvivalStashRulesTest.stash());
        assertEquals("64 minecraft:stone", Minecraft.getInstance().gameMode.dropped().getLast().toString());
    }
}
