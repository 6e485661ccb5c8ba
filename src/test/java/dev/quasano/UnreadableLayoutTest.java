package dev.quasano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: an unreadable layout file is logged and the mod starts with an empty layout. */
class UnreadableLayoutTest {
    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(TestGame.layoutFile().getParent());
        Files.writeString(TestGame.layoutFile(), "{ not json");
        TestGame.start();
    }

    @Test
    void unreadableLayoutStartsEmpty() {
        assertTrue(TestGame.run("key o").contains("text quasano:canvas_1 @"));
    }
}
