// Stand-in for Minecraft's GuiGraphicsExtractor, a text stand-in for the renderer: it records the text,
// items and textures a screen draws, with their positions, so the start and tests can read the screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    /** One recorded draw: its kind (text, item, texture), what was drawn, and where. */
    public record Drawn(String kind, String value, int x, int y) {
        @Override
        public String toString() {
            return kind + " " + value + " @" + x + "," + y;
        }
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    /**
     * Records nothing, so backgrounds and highlights never reach drawn(), whereas the game's class
     * draws the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, true);
    }

    /**
     * Records the whole text as one line at x, y; the game wraps it over several lines within
     * width.
     */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        text(font, text.getString(), x, y, color, false);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            record("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), x, y);
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            record("count", Integer.toString(stack.getCount()), x, y);
        }
    }

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        record("texture", texture + " v=" + (int) v, x, y);
    }

    public void blitSprite(String pipeline, Identifier sprite, int x, int y, int width, int height) {
        record("sprite", sprite.toString(), x, y);
    }

    private void record(String kind, String value, int x, int y) {
        Vector2f position = pose.transformPosition(new Vector2f(x, y));
        drawn.add(new Drawn(kind, value, Math.round(position.x), Math.round(position.y)));
    }
}
