/*
 * A small two-choice dialog: each of two labelled buttons runs its Runnable and then returns to
 * the parent screen, and cancel returns without running either. Layout and mouse scaling come from
 * AdaptiveScreen, using a 500 by 126 panel.
 */
package dev.quasano.client.screen;

import dev.quasano.client.ScreenAccess;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ImportModeScreen extends AdaptiveScreen {
    private final Screen parent;
    private final Component hint;
    private final Component firstLabel;
    private final Runnable firstAction;
    private final Component secondLabel;
    private final Runnable secondAction;

    public ImportModeScreen(
            Screen parent,
            Component title,
            Component hint,
            Component firstLabel,
            Runnable firstAction,
            Component secondLabel,
            Runnable secondAction
    ) {
        // A height of 126 fits the title, the wrapped hint starting at 42 and the button row at
        // 94.
        super(title, 500, 126);
        this.parent = parent;
        this.hint = hint;
        this.firstLabel = firstLabel;
        this.firstAction = firstAction;
        this.secondLabel = secondLabel;
        this.secondAction = secondAction;
    }

    @Override
    protected void init() {
        int left = this.left();
        int top = this.top();
        // The choice buttons sit at x 12 and 182 with width 165. Cancel ends at 408 plus 80 = 488,
        // which leaves the 12-pixel right margin.
        this.addRenderableWidget(Button.builder(this.firstLabel, button -> choose(this.firstAction))
                .bounds(left + 12, top + 94, 165, 20)
                .build());
        this.addRenderableWidget(Button.builder(this.secondLabel, button -> choose(this.secondAction))
                .bounds(left + 182, top + 94, 165, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.onClose())
                .bounds(left + 408, top + 94, 80, 20)
                .build());
    }

    private void choose(Runnable action) {
        // The action finishes before the parent is reopened; an exception thrown by it leaves this
        // dialog open.
        action.run();
        ScreenAccess.open(this.minecraft, this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Darkens the full window before scaling, then draws the panel in content units.
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        int mouseXInContent = this.contentCoordinate(mouseX);
        int mouseYInContent = this.contentCoordinate(mouseY);
        this.beginContent(graphics);
        int left = this.left();
        int top = this.top();
        graphics.fill(left, top, left + 500, top + 126, 0xFF1B1D2A);
        graphics.centeredText(this.font, this.title, this.scaledScreenWidth() / 2, top + 14, 0xFFFFFFFF);
        // Wraps the hint at 476, the panel width less both 12-pixel margins.
        graphics.textWithWordWrap(this.font, this.hint, left + 12, top + 42, 476, 0xFFB8C1EC);
        for (Renderable renderable : this.renderables) {
            renderable.extractRenderState(graphics, mouseXInContent, mouseYInContent, partialTick);
        }
        this.endContent(graphics);
    }

    @Override
    public void onClose() {
        ScreenAccess.open(this.minecraft, this.parent);
    }
}
