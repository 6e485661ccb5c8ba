/*
 * Wires the mod into the mod event bus at construction by registering its creative tabs, its key
 * bindings and a listener that captures tab contents, then defers client initialization to the
 * setup event.
 */
package dev.quasano;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.client.AtelierClient;
import dev.quasano.tab.AtelierTabs;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Tab Atelier.
 */
@Mod(QuasaNo.MOD_ID)
public final class QuasaNo {
    public static final String MOD_ID = "quasano";

    public QuasaNo(IEventBus modBus) {
        AtelierTabs.TABS.register(modBus);
        modBus.addListener(AtelierClient::registerKeys);
        modBus.addListener(AtelierBridge::captureOriginalContents);
        modBus.addListener(this::onClientSetup);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs initialize on the main thread after the parallel setup phase instead of
        // on the setup worker thread.
        event.enqueueWork(AtelierClient::initialize);
    }
}
