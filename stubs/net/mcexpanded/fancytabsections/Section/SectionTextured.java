// Stand-in for Fancy Tab Sections' SectionTextured: a section drawn as a 162 x 18 banner texture.
package net.mcexpanded.fancytabsections.Section;

import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SectionTextured implements Section<SectionTextured> {
    public final Component title;
    public final int textColor;
    public final boolean textShadow;
    protected final Identifier texture;
    private final Identifier id;
    private final ConglomerateOfItems items;

    public SectionTextured(Identifier id, Component title, Identifier texture, int textColor, boolean textShadow,
            ConglomerateOfItems items) {
        this.id = id;
        this.title = title;
        this.texture = texture;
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
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, 162, 18, 162, 18);
        graphics.text(font, title, x + 4, y + 5, textColor, textShadow);
    }
}
