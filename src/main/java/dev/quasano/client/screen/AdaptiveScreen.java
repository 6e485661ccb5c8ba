/*
 * Base for fixed-size panels that shrink to fit the window. Content is laid out in panel units and
 * drawn under a scale transform, and mouse events are divided by the same scale before they reach
 * widgets, so hit tests match the drawing. Subclasses wrap drawing in beginContent and endContent
 * and place widgets relative to left() and top().
 */
package dev.quasano.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

abstract class AdaptiveScreen extends Screen {
    private final int panelWidth;
    private final int panelHeight;

    protected AdaptiveScreen(Component title, int panelWidth, int panelHeight) {
        super(title);
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    /**
     * The scale never exceeds 1 and leaves a 4-pixel margin on each side. A 400 by 300 screen with
     * a 500 by 330 panel gives min(392/500, 292/330) = 0.784; Math.max(1, ...) keeps the result
     * positive on tiny screens.
     */
    protected final float contentScale() {
        return Math.min(1.0F, Math.min(
                (float) Math.max(1, this.width - 8) / this.panelWidth,
                (float) Math.max(1, this.height - 8) / this.panelHeight
        ));
    }

    /**
     * Screen width in content units: 400 / 0.784 rounds to 510, so left() is (510 - 500) / 2 = 5.
     */
    protected final int scaledScreenWidth() {
        return Math.round(this.width / this.contentScale());
    }

    protected final int scaledScreenHeight() {
        return Math.round(this.height / this.contentScale());
    }

    protected final int left() {
        return (this.scaledScreenWidth() - this.panelWidth) / 2;
    }

    protected final int top() {
        return (this.scaledScreenHeight() - this.panelHeight) / 2;
    }

    protected final int contentCoordinate(double coordinate) {
        return (int) (coordinate / this.contentScale());
    }

    /**
     * Must be paired with endContent, which pops the matrix pushed here.
     */
    protected final void beginContent(GuiGraphicsExtractor graphics) {
        float scale = this.contentScale();
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
    }

    protected final void endContent(GuiGraphicsExtractor graphics) {
        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return super.mouseClicked(this.contentEvent(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(this.contentEvent(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        float scale = this.contentScale();
        // Drag deltas are scaled as well; the scroll deltas below are left alone because they are
        // amounts, not positions.
        return super.mouseDragged(this.contentEvent(event), dragX / scale, dragY / scale);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        return super.mouseScrolled(
                this.contentCoordinate(mouseX),
                this.contentCoordinate(mouseY),
                deltaX,
                deltaY
        );
    }

    private MouseButtonEvent contentEvent(MouseButtonEvent event) {
        return new MouseButtonEvent(
                this.contentCoordinate(event.x()),
                this.contentCoordinate(event.y()),
                event.buttonInfo()
        );
    }
}
