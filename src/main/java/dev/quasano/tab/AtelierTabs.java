/*
 * Registers a fixed set of empty-content creative tabs, named canvas_1 through canvas_256, under
 * the quasano namespace. Each tab's title and icon come from AtelierStorage.
 */
package dev.quasano.tab;

import dev.quasano.data.AtelierStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AtelierTabs {
    /**
     * Both the loop bound and the count of entries in CANVASES.
     */
    public static final int CANVAS_COUNT = 256;

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            "quasano");

    /**
     * Filled in order by the static block, so entry k holds canvas_(k+1).
     */
    public static final List<DeferredHolder<CreativeModeTab, CreativeModeTab>> CANVASES = new ArrayList<>();

    static {
        // Starts at 1, so for example the first tab is canvas_1 and the last is canvas_256.
        for (int index = 1; index <= CANVAS_COUNT; index++) {
            // A separate effectively-final copy is needed because lambdas cannot capture the
            // changing loop variable.
            int canvasIndex = index;
            // Registration runs during class loading, so CANVASES is filled before any code
            // outside reads it; the icon supplier is evaluated later, when the tab asks for its
            // icon.
            CANVASES.add(TABS.register(
                    "canvas_" + index,
                    () -> CreativeModeTab.builder()
                            .title(AtelierStorage.canvasTitle(canvasIndex))
                            .icon(() -> AtelierStorage.canvasIcon(canvasIndex))
                            .displayItems((parameters, output) -> {
                            })
                            .build()));
        }
    }

    private AtelierTabs() {
    }
}
