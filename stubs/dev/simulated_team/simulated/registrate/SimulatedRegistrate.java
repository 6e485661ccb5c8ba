// Stand-in for Simulated's SimulatedRegistrate: the items it registers for its tab, each in a section, and the tab.
package dev.simulated_team.simulated.registrate;

import dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimulatedRegistrate {
    public static final List<Supplier<Item>> TAB_ITEMS = new ArrayList<>();
    private static final Map<Supplier<Item>, Identifier> SECTIONS = new LinkedHashMap<>();
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "simulated");
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "simulated");

    private SimulatedRegistrate() {
    }

    public static void item(String name, Identifier section) {
        Supplier<Item> item = ITEMS.register(name, () -> new Item(64));
        TAB_ITEMS.add(item);
        SECTIONS.put(item, section);
    }

    /** The id of the section the item is listed in, or null. */
    public static Identifier sectionOf(Item item) {
        return SECTIONS.entrySet().stream().filter(entry -> entry.getKey().get() == item).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    public static void register(IEventBus modBus) {
        TABS.register(SimulatedCreativeTab.ID.getPath(), SimulatedCreativeTab::create);
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
