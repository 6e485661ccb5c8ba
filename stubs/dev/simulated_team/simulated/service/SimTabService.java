// Stand-in for Simulated's SimTabService: the platform service that hands out its creative tab.
package dev.simulated_team.simulated.service;

import dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;

public final class SimTabService {
    public static final SimTabService INSTANCE = new SimTabService();

    private SimTabService() {
    }

    /** Simulated's tab, or null while it is not registered. */
    public CreativeModeTab getCreativeTab() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(SimulatedCreativeTab.ID).map(Holder::value).orElse(null);
    }
}
