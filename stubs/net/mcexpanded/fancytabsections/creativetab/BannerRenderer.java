// Stand-in for Fancy Tab Sections' BannerRenderer: draws the section banners over the creative grid's rows.
package net.mcexpanded.fancytabsections.creativetab;

import java.util.List;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.Section.Section;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

public final class BannerRenderer {
    /** The first grid row shown, set by the creative screen as it scrolls. */
    public static int CURRENT_ROW;

    private BannerRenderer() {
    }

    public static void render(CreativeModeInventoryScreen screen, GuiGraphicsExtractor graphics, List<Section<?>> sections,
            int mouseX, int mouseY) {
        boolean hoveringAnyToggle = sections.stream().anyMatch(section -> isInToggle(screen, section, mouseX, mouseY));
        for (Section<?> section : sections) {
            int relativeRow = FTSInternal.getRowForSection(section) - CURRENT_ROW;
            if (relativeRow < 0 || relativeRow >= 5) {
                continue;
            }
            int x = screen.getGuiLeft() + 8;
            int y = screen.getGuiTop() + 17 + relativeRow * 18;
            section.render(graphics, Minecraft.getInstance().font, x, y);
            section.renderToggle(screen, graphics, section, x, y, 158, 18, mouseX, mouseY, hoveringAnyToggle);
        }
    }

    /** Whether the pointer is on the section's collapse toggle, the last 18 pixels of its banner. */
    public static boolean isInToggle(CreativeModeInventoryScreen screen, Section<?> section, double mouseX, double mouseY) {
        int relativeRow = FTSInternal.getRowForSection(section) - CURRENT_ROW;
        if (!section.collapsible() || relativeRow < 0 || relativeRow >= 5) {
            return false;
        }
        int right = screen.getGuiLeft() + 8 + 158;
        int top = screen.getGuiTop() + 17 + relativeRow * 18;
        return mouseX >= right - 18 && mouseX < right && mouseY >= top && mouseY < top + 18;
    }
}
