/*
 * Static pass-throughs that open a screen on the given client and read back the screen it
 * currently shows.
 */
package dev.quasano.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenAccess {
    private ScreenAccess() {
    }

    public static void open(Minecraft minecraft, Screen screen) {
        minecraft.setScreen(screen);
    }

    public static Screen current(Minecraft minecraft) {
        return minecraft.screen;
    }
}
