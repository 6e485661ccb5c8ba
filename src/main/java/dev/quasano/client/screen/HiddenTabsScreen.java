/*
 * Lists creative tabs in alphabetical order, ten at a time, filtered by a substring of the id, and
 * toggles a tab's hidden flag in AtelierStorage when its row is clicked. Every change rebuilds all
 * widgets from the current filter and offset. A toggle also saves and passes the definition to
 * AtelierBridge. Closing returns to the parent screen.
 */
package dev.quasano.client.screen;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.client.ScreenAccess;
import dev.quasano.client.TabListRules;
import dev.quasano.data.AtelierStorage;
import dev.quasano.data.TabDefinition;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class HiddenTabsScreen extends AdaptiveScreen {
    private final Screen parent;
    private EditBox filter;
    /**
     * Index of the first listed tab, kept between 0 and the list size minus 10.
     */
    private int offset;

    public HiddenTabsScreen(Screen parent) {
        super(Component.translatable("gui.quasano.hidden_title"), 500, 330);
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
            // Resets to the top so a narrower list never starts past its end.
            this.offset = 0;
            this.rebuildButtons();
        });

        this.rebuildButtons();
    }

    private void rebuildButtons() {
        // clearWidgets also removes the filter box, so it is added back before the rows.
        this.clearWidgets();
        this.addRenderableWidget(this.filter);
        List<Identifier> tabs = this.filteredTabs();
        int left = this.left();
        int top = this.top();

        for (int index = 0; index < 10; index++) {
            int tabIndex = this.offset + index;
            if (tabIndex >= tabs.size()) {
                break;
            }

            Identifier id = tabs.get(tabIndex);
            // Tabs with no stored definition count as shown.
            boolean hidden = AtelierStorage.tab(id.toString()).map(definition -> definition.hidden).orElse(false);
            String labelText = id.getNamespace().equals("quasano") && id.getPath().startsWith("canvas_")
                    ? TabListRules.canvasLabel(id)
                    : id.toString();
            // "* " marks a hidden tab and "+ " a shown one.
            Component label = Component.literal(hidden ? "* " : "+ ").append(Component.literal(labelText));
            this.addRenderableWidget(Button.builder(label, button -> this.toggle(id))
                    .bounds(left + 12, top + 78 + index * 22, 476, 20)
                    .build());
        }

        this.addRenderableWidget(Button.builder(Component.literal("\u25B2"), button -> {
            this.offset = Math.max(0, this.offset - 1);
            this.rebuildButtons();
        }).bounds(left + 12, top + 300, 24, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("\u25BC"), button -> {
            // Uses the list captured when this button was built. With 25 tabs the offset stops at
            // 15, which shows tabs 16 to 25.
            this.offset = Math.min(Math.max(0, tabs.size() - 10), this.offset + 1);
            this.rebuildButtons();
        }).bounds(left + 40, top + 300, 24, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> this.onClose())
                .bounds(left + 408, top + 300, 80, 20)
                .build());
    }

    private void toggle(Identifier id) {
        // Creates a definition on the first toggle, so one click stores a hidden entry for a tab
        // that had none.
        TabDefinition definition = AtelierStorage.getOrCreate(id.toString(), id.toString());
        definition.hidden = !definition.hidden;
        AtelierStorage.save();
        // Saves before applying, then rebuilds so the row marker shows the new flag.
        AtelierBridge.apply(definition);
        this.rebuildButtons();
    }

    private List<Identifier> filteredTabs() {
        // Guards calls made before init has created the box; an empty query matches every id.
        String query = this.filter == null ? "" : this.filter.getValue().trim().toLowerCase(Locale.ROOT);
        // Unlike the order screen, system tabs stay in the list; only unused canvas tabs are left
        // out.
        return BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .filter(id -> !TabListRules.isUnusedCanvas(id))
                .filter(id -> id.toString().contains(query))
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Darkens the whole window in screen coordinates before the scale transform starts.
        graphics.fill(0, 0, this.width, this.height, 0xA0000000);
        int mouseXInContent = this.contentCoordinate(mouseX);
        int mouseYInContent = this.contentCoordinate(mouseY);
        this.beginContent(graphics);

        int left = this.left();
        int top = this.top();
        graphics.fill(left, top, left + 500, top + 330, 0xFF1B1D2A);
        graphics.centeredText(this.font, this.title, this.scaledScreenWidth() / 2, top + 14, 0xFFFFFFFF);
        graphics.text(this.font, Component.translatable("gui.quasano.hidden_hint"), left + 12, top + 34, 0xFFB8C1EC, false);

        // Widgets get the mouse position in content units, so hover matches the scaled layout.
        for (Renderable renderable : this.renderables) {
            renderable.extractRenderState(graphics, mouseXInContent, mouseYInContent, partialTick);
        }
        this.endContent(graphics);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        List<Identifier> tabs = this.filteredTabs();
        // A positive deltaY lowers the offset by one per event, whatever its size, before
        // clamping. Super is not called, so the filter box and buttons never see scroll events.
        this.offset = (int) Math.max(0, Math.min(Math.max(0, tabs.size() - 10), this.offset - Math.signum(deltaY)));
        this.rebuildButtons();
        return true;
    }

    @Override
    public void onClose() {
        ScreenAccess.open(this.minecraft, this.parent);
    }
}
