// Stand-in for Gadgets and Gizmos' CTCreativeTabRenderer: draws the main tab's section banners over the rows shown.
package com.rieno.gadgetsandgizmos.client.creative_tab;

import com.rieno.gadgetsandgizmos.registry.CTCreativeTabs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

public final class CTCreativeTabRenderer {
    /** The first grid row shown; set by the creative screen as it draws (in the game, read through an accessor). */
    public static int firstRow;

    private CTCreativeTabRenderer() {
    }

    public static void renderBanners(GuiGraphicsExtractor graphics, int left, int top) {
        for (CTCreativeTabs.Section section : CTCreativeTabs.sections()) {
            int row = CTCreativeTabs.getSectionRow(section) - firstRow;
            if (row >= 0 && row < 5) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, section.bannerTexture(), left + 8, top + 17 + row * 18, 162, 18);
                graphics.text(Minecraft.getInstance().font, section.title(), left + 12, top + 22 + row * 18, 0xFFFFFFFF, true);
            }
        }
    }
}
