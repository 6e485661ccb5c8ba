package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: an unreadable layout file is logged and the mod starts with an empty layout. */
class UnreadableLayoutTest {
    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(TestGame.layoutFile().getParent());
        // The text is written before start() so that the mod reads it at boot.
        Files.writeString(TestGame.layoutFile(), "{ not json");
        TestGame.start();
    }

    @Test
    void unreadableLayoutStartsEmpty() {
        assertTrue(TestGame.run("key o").contains("text quasano:canvas_1 @"));
    }

    @Test
    void savingKeepsACopyOfTheUnreadableFile() throws Exception {
        TestGame.run("key o", "press Apply", "key escape");
        assertTrue(TestGame.layout().contains("quasano:canvas_1"));
        // The saved copy must hold the unreadable text exactly as it was written.
        assertEquals("{ not json", Files.readString(TestGame.layoutFile().resolveSibling("layouts.json.bak")));
    }
}
