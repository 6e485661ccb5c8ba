/*
 * Drives the survival inventory tab through scripted clicks, keys and scrolls, then checks both
 * the drawn screen text and the stash saved in the layout file. The layout is written before the
 * game boots. The five tests run in @Order sequence on one shared game, and each starts from the
 * stash and hotbar the previous one left, so reordering or removing a test changes what the later
 * ones see. Positions in the assertions follow the slot formulas in the class comment, and stash()
 * turns the saved JSON into a compact string to compare against.
 */
package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 12's rules on a saved stash (section Kit: stone 60, ender pearls 16, a sword; section Food: apples 3). The grid's
 * slot (column c, row r) is drawn at (338 + 18c, 225 + 18r) and clicked at (341 + 18c, 228 + 18r), so a stack carried
 * after a click there is drawn at (333 + 18c, 220 + 18r); hotbar slot c is clicked at (346 + 18c, 292).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SurvivalStashRulesTest {
    @BeforeAll
    static void start() throws Exception {
        // createDirectories does nothing when the folder already exists, as it does once
        // TestGame's static setup has made config/quasano/textures beneath it.
        Files.createDirectories(TestGame.layoutFile().getParent());
        // Written before TestGame.start so the file is already in place when the game boots.
        Files.writeString(TestGame.layoutFile(), """
                {"tabs": {"minecraft:inventory": {"tabId": "minecraft:inventory", "customLayout": true,
                  "autoSyncSources": false, "sections": [
                    {"id": "kit", "title": "Kit", "survivalStacksInitialized": true, "survivalStacks": [
                      {"itemId": "minecraft:stone", "count": 60}, {"itemId": "minecraft:ender_pearl", "count": 16},
                      {"itemId": "minecraft:diamond_sword", "count": 1}]},
                    {"id": "food", "title": "Food", "survivalStacksInitialized": true,
                      "survivalStacks": [{"itemId": "minecraft:apple", "count": 3}]}]}}}""");
        TestGame.start();
    }

    /** The stash saved in the layout file: each section's stacks in brackets. */
    static String stash() {
        // Reads the file afresh on each call, so the result reflects whatever the last action
        // saved.
        JsonObject tab = JsonParser.parseString(TestGame.layout()).getAsJsonObject().getAsJsonObject("tabs")
                .getAsJsonObject("minecraft:inventory");
        StringJoiner sections = new StringJoiner(" ");
        for (JsonElement section : tab.getAsJsonArray("sections")) {
            StringJoiner stacks = new StringJoiner(", ", "[", "]");
            // substring(10) drops the ten characters of the "minecraft:" prefix, so
            // "minecraft:ender_pearl" with count 16 becomes "ender_pearl 16"; only ids in that
            // namespace print correctly.
            section.getAsJsonObject().getAsJsonArray("survivalStacks").forEach(stack -> stacks.add(
                    stack.getAsJsonObject().get("itemId").getAsString().substring(10) + " "
                            + stack.getAsJsonObject().get("count").getAsInt()));
            // An empty section still adds "[]", which is how a cleared Food shows up as "[... ]
            // []".
            sections.add(stacks.toString());
        }
        return sections.toString();
    }

    @Test
    @Order(1)
    void savedCountsComeBackAndRightClickTakesHalfOrPlacesOne() {
        String shown = TestGame.run("inventory", "tab minecraft:inventory");
        // Section titles take their own row: Kit's title is on row 0 (drawn at y 225 + 4), its
        // stacks on row 1, and Food's title on row 2 (y 261 + 4).
        assertTrue(shown.contains("text Kit @341,229") && shown.contains("text Food @341,265"));
        assertTrue(shown.contains("count 60 @338,243") && shown.contains("count 16 @356,243"));
        // Button 1 is the right button, and slot (0, 1) is clicked at (341, 246); right-clicking
        // the 60 stone leaves 30 in the slot and carries 30.
        shown = TestGame.run("click 341 246 1");
        assertTrue(shown.contains("count 30 @338,243") && shown.contains("count 30 @333,238"));
        // With a stack carried, a right click places one: 30 + 1 = 31 in the slot and 29 still
        // carried.
        shown = TestGame.run("click 341 246 1");
        assertTrue(shown.contains("count 31 @338,243") && shown.contains("count 29 @333,238"));
        // A left click merges the 29 back into the slot, restoring 60, so the saved stash matches
        // the starting file.
        TestGame.run("click 341 246");
        assertEquals("[stone 60, ender_pearl 16, diamond_sword 1] [apple 3]", stash());
    }

    @Test
    @Order(2)
    void stacksMergeUpToTheirLimitAndAnotherItemSwaps() {
        // Picks up hotbar slot 0 and drops it on the 60 stone; the slot fills to 64 and 60 stays
        // carried, so the hotbar held 64 stone.
        String shown = TestGame.run("click 346 292", "click 341 246");
        assertTrue(shown.contains("count 64 @338,243") && shown.contains("count 60 @333,238"));
        // Column 2 is clicked at x 341 + 36 = 377 and holds the sword; a different item swaps, so
        // the 60 stone land there and the sword is carried.
        shown = TestGame.run("click 377 246");
        assertTrue(shown.contains("count 60 @374,243") && shown.contains("item minecraft:diamond_sword @369,238"));
        // The sword goes into the now-empty hotbar slot 0, drawn on the hotbar row at y 284.
        shown = TestGame.run("click 346 292");
        assertTrue(shown.contains("item minecraft:diamond_sword @338,284"));
        assertEquals("[stone 64, ender_pearl 16, stone 60] [apple 3]", stash());
    }

    @Test
    @Order(3)
    void rightClickWithTheSameItemOnAFullStackAddsNothing() {
        // Takes hotbar slot 1 (x 346 + 18) and right-clicks the 16 ender pearls in column 1; the
        // full stack takes none, so 16 stay carried.
        String shown = TestGame.run("click 364 292", "click 359 246 1");
        assertTrue(shown.contains("count 16 @351,238"));
        // Puts the pearls back so the next test starts with the hotbar as it was.
        TestGame.run("click 364 292");
        assertEquals("[stone 64, ender_pearl 16, stone 60] [apple 3]", stash());
    }

    @Test
    @Order(4)
    void middleClickClonesShiftClickMovesAndDropKeyDropsOne() {
        // Scrolling down one row puts Food's apples on row 2, clicked at y 264. Button 2 clones
        // them, and the click at column 4 of Kit's row puts the clone after Kit's three stacks,
        // where it is drawn at column 3 (x 392).
        String shown = TestGame.run("scroll 400 250 -1", "click 341 264 2", "click 413 228");
        assertTrue(shown.contains("item minecraft:apple @392,225") && shown.contains("item minecraft:apple @338,261"));
        // Shift-click: Food's apples go to the first open section (Kit), then (right button) to the hotbar's apples.
        String moved = TestGame.run("shift on", "click 341 264");
        shown = TestGame.run("click 395 246 1", "shift off");
        // 3 cloned + 3 moved = 6 apples. Food, now empty, draws no title, and Kit's stacks are
        // drawn on row 1 (y 243) again.
        assertTrue(moved.contains("count 6 @392,243") && !moved.contains("text Food @"));
        // 11 apples in hotbar column 3 means the hotbar held 5 before the 6 moved in.
        assertTrue(shown.contains("count 11 @392,284") && !shown.contains("item minecraft:apple @392,243"));
        // The zero scroll puts the pointer on the 64 stone at (0, 1), so q drops one from it,
        // leaving 63.
        TestGame.run("scroll 341 246 0", "key q");
        assertEquals("[stone 63, ender_pearl 16, stone 60] []", stash());
        assertEquals("1 minecraft:stone", Minecraft.getInstance().gameMode.dropped().getLast().toString());
    }

    @Test
    @Order(5)
    void trashDeletesTheCarriedStackAndShiftClickOnItClearsTheStash() {
        // Picks up the 63 stone and clicks the trash at (510, 292), which deletes it; Kit's
        // remaining stacks close up to the front.
        TestGame.run("click 341 246", "click 510 292");
        assertEquals("[ender_pearl 16, stone 60] []", stash());
        // Shift-clicking the trash with nothing carried empties every section; Kit, now empty,
        // draws no title, and nothing is drawn on the hotbar row at y 284.
        String shown = TestGame.run("shift on", "click 510 292", "shift off");
        assertTrue(!shown.contains("text Kit @") && !shown.contains(",284"));
        assertEquals("[] []", stash());
    }
}
