// Stand-in for NeoForge's CreativeModeTabRegistry: the creative tabs in the order the inventory lists them.
package net.neoforged.neoforge.common;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabRegistry {
    private CreativeModeTabRegistry() {
    }

    public static List<CreativeModeTab> getSortedCreativeModeTabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList();
    }
}
