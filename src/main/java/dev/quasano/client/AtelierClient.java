/*
 * Wires the client side: it registers the key that opens QuasaNoScreen, and on each client tick it
 * runs AtelierBridge.applyAll the first time a player exists, then turns queued presses of that
 * key into screen opens.
 */
package dev.quasano.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.quasano.bridge.AtelierBridge;
import dev.quasano.client.screen.QuasaNoScreen;
import dev.quasano.data.AtelierStorage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public final class AtelierClient {
    /**
     * Defaults to the O key, in a category registered under the quasano namespace with path
     * general.
     */
    private static final KeyMapping OPEN = new KeyMapping(
            "key.tabatatelier.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("quasano", "general"))
    );

    /**
     * Static and never reset, so applyAll runs at most once per client process, not once per world
     * joined.
     */
    private static boolean initialized;

    private AtelierClient() {
    }

    public static void initialize() {
        // Called only for its side effects; the returned state is discarded.
        AtelierStorage.state();
    }

    /**
     * Has no subscription annotation, so the key exists only if this method is passed as a
     * listener for RegisterKeyMappingsEvent.
     */
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
    }

    @EventBusSubscriber(modid = "quasano", value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();

            if (!initialized && minecraft.player != null) {
                initialized = true;
                AtelierBridge.applyAll();
            }

            // Loops so every press queued since the last tick is consumed; presses made while no
            // player exists are dropped, not kept for later.
            while (OPEN.consumeClick()) {
                if (minecraft.player != null) {
                    ScreenAccess.open(minecraft, new QuasaNoScreen());
                }
            }
        }
    }
}
