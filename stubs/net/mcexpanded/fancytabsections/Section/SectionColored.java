// Stand-in for Fancy Tab Sections' SectionColored: a section drawn as a coloured banner with a border.
package net.mcexpanded.fancytabsections.Section;

import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SectionColored implements Section<SectionColored> {
    public final Component title;
    public final int bannerColor;
    public final int bannerBorderColor;
    public final int textColor;
    public final boolean textShadow;
    private final Identifier id;
    private final ConglomerateOfItems items;

    public SectionColored(Identifier id, Component title, int bannerColor, int bannerBorderColor, int textColor,
            boolean textShadow, ConglomerateOfItems items) {
        this.id = id;
        this.title = title;
        this.bannerColor = bannerColor;
        this.bannerBorderColor = bannerBorderColor;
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
        graphics.fill(x, y, x + 162, y + 18, bannerBorderColor);
        graphics.fill(x + 1, y + 1, x + 161, y + 17, bannerColor);
        graphics.text(font, title, x + 4, y + 5, textColor, textShadow);
    }
}
