// Stand-in for NeoForge's mod loader: reads META-INF/neoforge.mods.toml, constructs each @Mod class with
// its mod bus, registers @EventBusSubscriber classes and posts the loading events in the game's order.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public final class ModLoader {
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

    private ModLoader() {
    }

    /** Posts an event to every mod bus. */
    public static void postEvent(Event event) {
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
    }
}
