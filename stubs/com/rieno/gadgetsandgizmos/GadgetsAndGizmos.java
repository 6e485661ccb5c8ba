// Stand-in for Gadgets and Gizmos' main class: registers its items and its main creative tab with the tab's sections.
package com.rieno.gadgetsandgizmos;

import com.rieno.gadgetsandgizmos.registry.CTCreativeTabs;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("gadgetsandgizmos")
public final class GadgetsAndGizmos {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "gadgetsandgizmos");

    public GadgetsAndGizmos(IEventBus modBus) {
        CTCreativeTabs.addSection("gadgets", 20, items("grappling_hook", "jetpack", "magnet"));
        CTCreativeTabs.addSection("tools", 10, items("wrench", "multimeter"));
        CTCreativeTabs.addSection("parts", 30, items("gear", "spring", "copper_coil"));
        ITEMS.register(modBus);
        CTCreativeTabs.register(modBus);
    }

    private static List<Supplier<Item>> items(String... names) {
        return List.of(names).stream().<Supplier<Item>>map(name -> ITEMS.register(name, () -> new Item(64))).toList();
    }
}
