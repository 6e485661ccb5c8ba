// Stand-in for Fancy Tab Sections' SectionAnimatedTextured: a banner texture strip of 18-pixel frames.
package net.mcexpanded.fancytabsections.Section;

import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SectionAnimatedTextured implements Section<SectionAnimatedTextured> {
    public final Component title;
    public final int textColor;
    public final boolean textShadow;
    private final Identifier id;
    private final Identifier texture;
    private final int frames;
    private final float frameTimeInMS;
    private final ConglomerateOfItems items;

    public SectionAnimatedTextured(Identifier id, Component title, Identifier texture, int frames, float frameTimeInMS,
            int textColor, boolean textShadow, ConglomerateOfItems items) {
        this.id = id;
        this.title = title;
        this.texture = texture;
        this.frames = frames;
        this.frameTimeInMS = frameTimeInMS;
        this.textColor = textColor;
        this.textShadow = textShadow;
        this.items = items;
    }

    @Override
    public Identifier id() {
        return id;
    }

    @Override
    public ConglomerateOfItems items() {
        return items;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        int frame = (int) (System.currentTimeMillis() / Math.max(1L, (long) frameTimeInMS) % Math.max(1, frames));
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, frame * 18.0F, 162, 18, 162, 18 * frames);
        graphics.text(font, title, x + 4, y + 5, textColor, textShadow);
    }
}
