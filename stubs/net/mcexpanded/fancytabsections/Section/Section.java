// Stand-in for Fancy Tab Sections' Section: a titled banner row followed by its items in a creative tab.
package net.mcexpanded.fancytabsections.Section;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.creativetab.ConglomerateOfItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.Identifier;

public interface Section<T extends Section<T>> {
    Identifier id();

    ConglomerateOfItems items();

    default boolean collapsible() {
        return true;
    }

    void render(GuiGraphicsExtractor graphics, Font font, int x, int y);

    /** Draws the collapse toggle at the banner's right end: "+" when collapsed, "-" when expanded. */
    default void renderToggle(CreativeModeInventoryScreen screen, GuiGraphicsExtractor graphics, Section<?> section,
            int x, int y, int width, int height, int mouseX, int mouseY, boolean hoveringAnyToggle) {
        if (section.collapsible()) {
            graphics.text(Minecraft.getInstance().font, FTSInternal.isCollapsed(section) ? "+" : "-", x + width - 8, y + 5, 0xFFFFFFFF, true);
        }
    }
}
