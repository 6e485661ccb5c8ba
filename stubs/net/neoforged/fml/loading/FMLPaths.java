// Stand-in for NeoForge's FMLPaths: the config folder, <game dir>/config; the game dir is the
// system property quasano.gameDir, by default ./run.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("quasano.gameDir", "run")).resolve(relative).toAbsolutePath().normalize();
    }
}
