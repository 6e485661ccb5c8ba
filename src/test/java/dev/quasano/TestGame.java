package dev.quasano;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

/** Boots the stand-in game with the mod, as the start does, in a fresh game folder. */
public final class TestGame {
    private static final Path GAME_DIR;

    static {
        try {
            // There is one fresh folder per JVM, and every test class run in that JVM shares it
            // and its layout file.
            GAME_DIR = Files.createTempDirectory("quasano-game");
            // This also creates config/quasano, the folder that holds layouts.json.
            Files.createDirectories(GAME_DIR.resolve("config/quasano/textures"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // It is set in the class setup, so it is in place before start() boots the game.
        System.setProperty("quasano.gameDir", GAME_DIR.toString());
    }

    private TestGame() {
    }

    /** Starts the game, with the optional stand-in mods named. */
    public static void start(String... mods) {
        Main.boot(List.of(mods));
    }

    /** Performs the actions one by one, as lines given to the start, and returns the last screen shown. */
    public static String run(String... actions) {
        // Only the screen after the last action is returned. With no actions it is "".
        String shown = "";
        for (String action : actions) {
            shown = Main.perform(action);
        }
        return shown;
    }

    public static Path layoutFile() {
        return GAME_DIR.resolve("config/quasano/layouts.json");
    }

    public static String layout() {
        try {
            // This throws UncheckedIOException when no layout file has been written yet.
            return Files.readString(layoutFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
