/*
 * A drag-and-drop editor for the creative tab order. The rows are not widgets: each frame they are
 * painted from TabOrderIntegration.orderedTabIds, filtered by display name, and tabAt hit-tests
 * them using the same row geometry. A left press on a row starts a drag, and releasing over
 * another row calls moveBefore, which stores the new order; the next frame reads it back.
 */
package dev.quasano.client.screen;

import dev.quasano.client.ScreenAccess;
import dev.quasano.client.TabListRules;
import dev.quasano.client.TabOrderIntegration;
import dev.quasano.port26.RegistryLookup;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

public final class TabOrderScreen extends AdaptiveScreen {
    /**
     * Number of rows shown at once; it also bounds scrolling so the last page is full.
     */
    private static final int ROWS = 10;

    private final Screen parent;
    private EditBox filter;
    private int offset;
    /**
     * The tab being dragged, or null. A left press on a row sets it, and any left release clears
     * it.
     */
    private Identifier dragging;
    /**
     * Distance from the dragged row's top to the press point, so the row keeps its grip under the
     * cursor. A press 8 pixels below a row's top draws that row at mouseY - 8.
     */
    private int draggingOffset;

    public TabOrderScreen(Screen parent) {
        super(Component.translatable("gui.quasano.tab_order_title"), 500, 330);
        this.parent = parent;
    }

    @Override
    protected void init() {
        int left = this.left();
        int top = this.top();

        this.filter = this.addRenderableWidget(new EditBox(
                this.font,
                left + 12,
                top + 50,
                476,
                18,
                Component.translatable("gui.quasano.filter_tabs")
        ));
        this.filter.setResponder(value -> {
            this.offset = 0;
            this.rebuildButtons();
        });
        this.rebuildButtons();
    }

    private void rebuildButtons() {
        // Only the filter and the Done button are widgets; the rows are drawn directly in
        // extractRenderState.
        this.clearWidgets();
        this.addRenderableWidget(this.filter);

        int left = this.left();
        int top = this.top();

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(left + 408, top + 300, 80, 20)
                .build());
    }

    private List<Identifier> tabs() {
        String query = this.filter == null ? "" : this.filter.getValue().trim().toLowerCase(Locale.ROOT);
        // Runs on every frame, click and scroll, and each call goes through positions, which can
        // append new ids to the stored order. The match uses the lowercased "id (title)" label, so
        // a query can hit either the id or the display name.
        return TabOrderIntegration.orderedTabIds().stream()
                .filter(id -> displayName(id).toLowerCase(Locale.ROOT).contains(query))
                .toList();
    }

    private static String displayName(Identifier id) {
        // Canvas ids use canvasLabel; other tabs build the same "id (title)" form here.
        if (id.getNamespace().equals("quasano") && id.getPath().startsWith("canvas_")) {
            return TabListRules.canvasLabel(id);
        }

        CreativeModeTab tab = RegistryLookup.tab(id);
        String title = tab == null ? id.toString() : tab.getDisplayName().getString();
        return id + " (" + title + ")";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        int mouseXInContent = this.contentCoordinate(mouseX);
        int mouseYInContent = this.contentCoordinate(mouseY);
        this.beginContent(graphics);

        int left = this.left();
        int top = this.top();
        graphics.fill(left, top, left + 500, top + 330, 0xFF1B1D2A);
        graphics.centeredText(this.font, this.title, this.scaledScreenWidth() / 2, top + 14, 0xFFFFFFFF);
        graphics.text(this.font, Component.translatable("gui.quasano.tab_order_hint"), left + 12, top + 34, 0xFFB8C1EC, false);

        List<Identifier> tabs = this.tabs();
        for (int index = 0; index < ROWS; index++) {
            int tabIndex = this.offset + index;
            if (tabIndex >= tabs.size()) {
                break;
            }

            Identifier id = tabs.get(tabIndex);
            // The dragged row is skipped at its place and drawn last at the cursor, above the
            // widgets, in a highlight colour.
            if (!id.equals(this.dragging)) {
                this.renderTabRow(graphics, id, this.rowY(index), 0xFF343950);
            }
        }

        for (Renderable renderable : this.renderables) {
            renderable.extractRenderState(graphics, mouseXInContent, mouseYInContent, partialTick);
        }

        if (this.dragging != null) {
            this.renderTabRow(graphics, this.dragging, mouseYInContent - this.draggingOffset, 0xFF5865F2);
        }
        this.endContent(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = this.contentCoordinate(event.x());
        double mouseY = this.contentCoordinate(event.y());
        int button = event.button();
        Identifier id = this.tabAt(mouseX, mouseY);
        if (button == 0 && id != null) {
            this.dragging = id;
            // tabAt has already found a row under mouseY, so rowIndexAt gives a valid index here.
            this.draggingOffset = (int) mouseY - this.rowY(this.rowIndexAt(mouseY));
            return true;
        }
        // The raw event goes to super because AdaptiveScreen's override converts it itself;
        // passing the converted event would scale it twice.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // && binds tighter than ||, so a left drag in progress is consumed and anything else falls
        // through.
        return event.button() == 0 && this.dragging != null || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double mouseX = this.contentCoordinate(event.x());
        double mouseY = this.contentCoordinate(event.y());
        int button = event.button();
        if (button == 0 && this.dragging != null) {
            Identifier target = this.tabAt(mouseX, mouseY);
            // Dropping outside any row, in a gap, or on the same tab ends the drag with no move.
            // moveBefore inserts before the target, so dragging a down onto c in [a, b, c] gives
            // [b, a, c].
            if (target != null && !target.equals(this.dragging)) {
                TabOrderIntegration.moveBefore(this.dragging, target);
            }
            this.dragging = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    private void renderTabRow(GuiGraphicsExtractor graphics, Identifier id, int y, int color) {
        int left = this.left();
        graphics.fill(left + 12, y, left + 488, y + 20, color);
        graphics.text(this.font, displayName(id), left + 18, y + 6, 0xFFFFFFFF, false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // No rebuild is needed because rows are painted from offset each frame; scrolling up
        // lowers offset by one.
        this.offset = Math.max(0, Math.min(Math.max(0, this.tabs().size() - ROWS), this.offset - (int) Math.signum(deltaY)));
        return true;
    }

    private int rowY(int index) {
        // Rows are 20 pixels tall on a 22-pixel pitch, which leaves 2-pixel gaps.
        return this.top() + 78 + index * 22;
    }

    private int rowIndexAt(double mouseY) {
        // The cast truncates toward zero, so points up to one pitch above the first row also give
        // 0; tabAt rejects those with its own bounds test.
        return (int) ((mouseY - this.rowY(0)) / 22.0);
    }

    private Identifier tabAt(double mouseX, double mouseY) {
        int left = this.left();
        if (mouseX < left + 12 || mouseX >= left + 488) {
            return null;
        }

        int index = this.rowIndexAt(mouseY);
        // Also rejects the 2-pixel gap below each row.
        if (index < 0 || index >= ROWS || mouseY < this.rowY(index) || mouseY >= this.rowY(index) + 20) {
            return null;
        }

        List<Identifier> tabs = this.tabs();
        int tabIndex = this.offset + index;
        return tabIndex < tabs.size() ? tabs.get(tabIndex) : null;
    }

    @Override
    public void onClose() {
        ScreenAccess.open(this.minecraft, this.parent);
    }
}
