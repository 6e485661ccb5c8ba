// Stand-in for Gadgets and Gizmos' CTCreativeTabs: its main tab, laid out as sections by priority, each a banner
// row followed by its items' rows.
package com.rieno.gadgetsandgizmos.registry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CTCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "gadgetsandgizmos");
    private static final List<Section> SECTIONS = new ArrayList<>();
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.gadgetsandgizmos.main"))
            .icon(() -> new ItemStack(sections().getFirst().items().getFirst().get()))
            .displayItems((parameters, output) -> buildContents(output::accept, stack -> {
            }))
            .build());

    private CTCreativeTabs() {
    }

    public record Section(String id, Component title, int priority, Identifier bannerTexture, List<Supplier<Item>> items) {
    }

    public static void addSection(String id, int priority, List<Supplier<Item>> items) {
        SECTIONS.add(new Section(id, Component.translatable("creative_tab.gadgetsandgizmos." + id), priority,
                Identifier.fromNamespaceAndPath("gadgetsandgizmos", "creative_tab/" + id), items));
    }

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }

    /** The main tab's sections by priority. */
    public static List<Section> sections() {
        return SECTIONS.stream().sorted(Comparator.comparingInt(Section::priority)).toList();
    }

    /** Gives the main tab's entries: per section a blank banner row, then its items padded to whole rows. */
    public static void buildContents(Consumer<ItemStack> output, Consumer<ItemStack> searchOutput) {
        for (Section section : sections()) {
            for (int slot = 0; slot < 9 * rows(section); slot++) {
                ItemStack stack = slot >= 9 && slot - 9 < section.items().size() ? new ItemStack(section.items().get(slot - 9).get()) : ItemStack.EMPTY;
                output.accept(stack);
                if (!stack.isEmpty()) {
                    searchOutput.accept(stack);
                }
            }
        }
    }

    /** The grid row of the section's banner, or -1 when the section is not in the tab. */
    public static int getSectionRow(Section section) {
        int row = 0;
        for (Section other : sections()) {
            if (other == section) {
                return row;
            }
            row += rows(other);
        }
        return -1;
    }

    private static int rows(Section section) {
        return 1 + (section.items().size() + 8) / 9;
    }
}
