// Stand-in for NeoForge's FMLClientSetupEvent: client setup, posted to each mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public final class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
