/*
 * Edits one texture string in a text box prefilled from the current value. The use button passes
 * the trimmed text to the callback and then reopens the parent. Cancel only reopens the parent
 * without calling the callback. Widgets are built in init. Rendering draws the backdrop, the
 * panel, the title and two labels, then the widgets with mouse coordinates mapped into content
 * space.
 */
package dev.quasano.client.screen;

import dev.quasano.client.ScreenAccess;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TexturePickerScreen extends AdaptiveScreen {
    private final Screen parent;
    private final Consumer<String> onSelect;
    private final String current;
    private EditBox value;

    public TexturePickerScreen(Screen parent, String current, Consumer<String> onSelect) {
        super(Component.translatable("gui.quasano.texture_picker"), 500, 156);
        this.parent = parent;
        this.current = current;
        this.onSelect = onSelect;
    }

    @Override
    protected void init() {
        int left = left();
        int top = top();
        value = addRenderableWidget(new EditBox(font, left + 12, top + 54, 476, 18,
                Component.translatable("gui.quasano.texture")));
        // The limit is set before the prefill, so it also caps the starting value.
        value.setMaxLength(256);
        // A null current value opens the box empty.
        value.setValue(current == null ? "" : current);
        addRenderableWidget(Button.builder(Component.translatable("gui.quasano.use"), button -> {
            // The callback runs before the screen switch and never receives leading or trailing
            // whitespace.
            onSelect.accept(value.getValue().trim());
            ScreenAccess.open(minecraft, parent);
        }).bounds(left + 322, top + 124, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(left + 408, top + 124, 80, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xA0000000);
        int mouseXInContent = contentCoordinate(mouseX);
        int mouseYInContent = contentCoordinate(mouseY);
        beginContent(graphics);
        int left = left();
        int top = top();
        graphics.fill(left, top, left + 500, top + 156, 0xFF1B1D2A);
        graphics.centeredText(font, title, scaledScreenWidth() / 2, top + 12, 0xFFFFFFFF);
        graphics.text(font, Component.translatable("gui.quasano.texture_resource"),
                left + 12, top + 34, 0xFFB8C1EC, false);
        graphics.text(font, Component.translatable("gui.quasano.texture_file"),
                left + 12, top + 88, 0xFFB8C1EC, false);
        // Widgets are drawn after the labels so they appear on top of them.
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseXInContent, mouseYInContent, partialTick);
        endContent(graphics);
    }

    @Override
    public void onClose() {
        ScreenAccess.open(minecraft, parent);
    }
}
