// Stand-in for Minecraft's InputConstants: the kinds of input a key mapping reads.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
