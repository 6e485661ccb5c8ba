// Stand-in for Fancy Tab Sections' SectionAnimatedTextured: a banner texture strip of 18-pixel frames.
package net.mcexpanded.fancytabsections.Section;

import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SectionAnimatedTextured extends SectionTextured {
    private final int frames;
    private final float frameTimeInMS;

    public SectionAnimatedTextured(Identifier id, Component title, Identifier texture, int frames, float frameTimeInMS,
            int textColor, boolean textShadow, ConglomerateOfItems items) {
        super(id, title, texture, textColor, textShadow, items);
        this.frames = frames;
        this.frameTimeInMS = frameTimeInMS;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Font font, int x, int y) {
        int frame = (int) (System.currentTimeMillis() / Math.max(1L, (long) frameTimeInMS) % Math.max(1, frames));
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, frame * 18.0F, 162, 18, 162, 18 * frames);
        graphics.text(font, title, x + 4, y + 5, textColor, textShadow);
    }
}
