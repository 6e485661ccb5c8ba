// Stand-in for the Filters mod's IconButton: a small button drawn as one sprite (its scroll and all-on/off controls).
package ziyue.filters.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class IconButton extends Button {
    private final Identifier sprite;

    public IconButton(int x, int y, int width, int height, Component message, Identifier sprite, OnPress onPress) {
        super(x, y, width, height, message, onPress);
        this.sprite = sprite;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
        }
    }
}
