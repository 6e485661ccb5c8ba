// Stand-in for the Filters mod's Filter: a button beside the creative window that shows or hides its items.
package ziyue.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Filter extends Button {
    private static final Identifier ENABLED = Identifier.fromNamespaceAndPath("filters", "filter_enabled");
    private static final Identifier DISABLED = Identifier.fromNamespaceAndPath("filters", "filter_disabled");
    public final List<Item> items = new ArrayList<>();
    public Supplier<ItemStack> icon;
    public boolean enabled = true;

    Filter(Component name, Supplier<ItemStack> icon) {
        super(0, 0, 24, 24, name, null);
        this.icon = icon;
        this.visible = false;
    }

    public Filter addItems(Item... items) {
        this.items.addAll(List.of(items));
        return this;
    }

    /** Switches the filter and refilters the open creative screen. */
    @Override
    public void onPress() {
        enabled = !enabled;
        if (Minecraft.getInstance().screen instanceof CreativeModeInventoryScreen screen) {
            screen.filtersApi$updateItems();
        }
    }

    void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, enabled ? ENABLED : DISABLED, x, y, width, height);
            graphics.item(icon.get(), x + 4, y + 4);
        }
    }
}
