// Stand-in for Simulated's SimulatedCreativeTab: its tab (each section a banner row, then its items), the banners
// drawn over the grid while the tab is open, and which banner sprite animations play.
package dev.simulated_team.simulated.registrate.simulated_tab;

import dev.simulated_team.simulated.index.SimResourceManagers;
import dev.simulated_team.simulated.index.SimulatedSection;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SimulatedCreativeTab {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("simulated", "simulated");
    private static final Set<Identifier> PLAYING = new HashSet<>();
    /** The first grid row shown; set by the creative screen as it draws (in the game, read through an accessor). */
    public static int firstRow;

    private SimulatedCreativeTab() {
    }

    public static CreativeModeTab create() {
        return CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.simulated"))
                .icon(() -> new ItemStack(SimulatedRegistrate.TAB_ITEMS.getFirst().get()))
                .displayItems((parameters, output) -> sectionItems().values().forEach(items -> {
                    for (int slot = 0; slot < 9 * rows(items); slot++) {
                        output.accept(slot >= 9 && slot - 9 < items.size() ? new ItemStack(items.get(slot - 9)) : ItemStack.EMPTY);
                    }
                }))
                .build();
    }

    /** Starts or stops the sprite animation of a banner. */
    public static void setPlaying(Identifier sprite, boolean playing) {
        if (playing) {
            PLAYING.add(sprite);
        } else {
            PLAYING.remove(sprite);
        }
    }

    public static boolean isPlaying(Identifier sprite) {
        return PLAYING.contains(sprite);
    }

    /** Draws the banners of the rows shown; a hover-animated banner plays while the pointer is on it. */
    public static void renderBanners(CreativeModeInventoryScreen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int row = 0;
        for (Map.Entry<SimulatedSection, List<Item>> entry : sectionItems().entrySet()) {
            SimulatedSection section = entry.getKey();
            int x = screen.getGuiLeft() + 8;
            int y = screen.getGuiTop() + 17 + (row - firstRow) * 18;
            if (row >= firstRow && row < firstRow + 5) {
                if (section.sprite() != null) {
                    boolean hovered = mouseX >= x && mouseX < x + 162 && mouseY >= y && mouseY < y + 18;
                    setPlaying(section.sprite(), !section.animateOnHover() || hovered);
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, section.sprite(), x, y, 162, 18);
                } else {
                    graphics.fill(x, y, x + 162, y + 18, section.title().background().argb());
                }
                graphics.text(Minecraft.getInstance().font, section.title().text(), x + 4, y + 5, section.title().color().argb(), true);
            }
            row += rows(entry.getValue());
        }
    }

    /** The rows a section takes: its banner row and its items' rows. */
    private static int rows(List<Item> items) {
        return 1 + (items.size() + 8) / 9;
    }

    private static Map<SimulatedSection, List<Item>> sectionItems() {
        Map<SimulatedSection, List<Item>> sections = new LinkedHashMap<>();
        for (SimulatedSection section : SimResourceManagers.SIMULATED_SECTION.sortedEntries()) {
            List<Item> items = new ArrayList<>();
            Identifier id = SimResourceManagers.SIMULATED_SECTION.getId(section);
            for (Supplier<Item> item : SimulatedRegistrate.TAB_ITEMS) {
                if (id.equals(SimulatedRegistrate.sectionOf(item.get()))) {
                    items.add(item.get());
                }
            }
            sections.put(section, items);
        }
        return sections;
    }
}
