/*
 * Shows a scrollable list of creative-mode tab registry keys that can be narrowed by text, and
 * passes the key of the clicked row to the callback. init creates the filter box once. Each filter
 * edit, arrow click or wheel scroll changes offset and calls rebuildButtons, which lays the whole
 * screen out again from a fresh filteredTabs result. offset is the only scroll state and is kept
 * between 0 and eight below the list size. Drawing converts mouse coordinates into content space
 * before the widgets get them.
 */
package dev.quasano.client.screen;

import dev.quasano.client.ScreenAccess;
import dev.quasano.client.TabListRules;
import dev.quasano.port26.RegistryLookup;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

public final class TabPickerScreen extends AdaptiveScreen {
    private final Screen parent;
    private final Consumer<Identifier> onSelect;
    private EditBox filter;
    private int offset;

    public TabPickerScreen(Screen parent, Component title, Consumer<Identifier> onSelect) {
        super(title, 450, 270);
        this.parent = parent;
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        int left = left();
        int top = top();
        filter = addRenderableWidget(new EditBox(font, left + 10, top + 30, 430, 18,
                Component.translatable("gui.quasano.filter_tabs")));
        // Editing the filter scrolls back to the top because the old offset may lie past the end
        // of the shorter list; for example, offset 5 with a filter that leaves three matches would
        // show no rows.
        filter.setResponder(ignored -> {
            offset = 0;
            rebuildButtons();
        });
        rebuildButtons();
    }

    private void rebuildButtons() {
        // clearWidgets also removes the filter box, so the same EditBox is added back and keeps
        // its typed text.
        clearWidgets();
        addRenderableWidget(filter);
        List<Identifier> tabs = filteredTabs();
        int left = left();
        int top = top();
        // Shows up to eight rows starting at offset; with offset 3 and 10 matches, entries 3 to 9
        // appear and the loop stops after seven rows.
        for (int index = 0; index < 8; index++) {
            int tabIndex = offset + index;
            if (tabIndex >= tabs.size()) break;
            Identifier id = tabs.get(tabIndex);
            // Each button captures its own id, so clicking hands that exact key to the callback.
            addRenderableWidget(Button.builder(Component.literal(displayName(id)), button -> onSelect.accept(id))
                    .bounds(left + 10, top + 56 + index * 22, 430, 20)
                    .build());
        }
        addRenderableWidget(Button.builder(Component.literal("▲"), button -> {
            offset = Math.max(0, offset - 1);
            rebuildButtons();
        }).bounds(left + 10, top + 238, 24, 20).build());
        addRenderableWidget(Button.builder(Component.literal("▼"), button -> {
            // The upper bound keeps the last page full; 12 tabs allow a highest offset of 4, and
            // fewer than eight tabs pin it at 0.
            offset = Math.min(Math.max(0, tabs.size() - 8), offset + 1);
            rebuildButtons();
        }).bounds(left + 38, top + 238, 24, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(left + 360, top + 238, 80, 20)
                .build());
    }

    private List<Identifier> filteredTabs() {
        // The null check covers calls made before init has created the box; an empty query matches
        // every tab because contains("") is true.
        String query = filter == null ? "" : filter.getValue().trim().toLowerCase(Locale.ROOT);
        // Matching runs against the lowercased display name, which contains the id, so both the
        // key and the title can be searched; results are sorted by the id string.
        return BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                .filter(id -> !isUnusedCanvas(id))
                .filter(id -> displayName(id).toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(Identifier::toString))
                .toList();
    }

    private static boolean isUnusedCanvas(Identifier id) {
        return TabListRules.isUnusedCanvas(id);
    }

    private static String displayName(Identifier id) {
        CreativeModeTab tab = RegistryLookup.tab(id);
        // When the lookup returns null, the id stands in for the title and the row reads as the id
        // twice.
        String title = tab == null ? id.toString() : tab.getDisplayName().getString();
        return id + " (" + title + ")";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xA0000000);
        int mouseXInContent = contentCoordinate(mouseX);
        int mouseYInContent = contentCoordinate(mouseY);
        beginContent(graphics);
        int left = left();
        int top = top();
        graphics.fill(left, top, left + 450, top + 270, 0xFF1B1D2A);
        graphics.centeredText(font, title, scaledScreenWidth() / 2, top + 10, 0xFFFFFFFF);
        for (Renderable renderable : renderables) {
            renderable.extractRenderState(graphics, mouseXInContent, mouseYInContent, partialTick);
        }
        endContent(graphics);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        List<Identifier> tabs = filteredTabs();
        // Positive deltaY scrolls up by lowering offset, and signum moves exactly one row per
        // event whatever the magnitude; deltaY -3 gives offset + 1, clamped to the same range as
        // the arrow buttons.
        offset = (int) Math.max(0, Math.min(Math.max(0, tabs.size() - 8), offset - Math.signum(deltaY)));
        rebuildButtons();
        return true;
    }

    @Override
    public void onClose() {
        ScreenAccess.open(minecraft, parent);
    }
}
