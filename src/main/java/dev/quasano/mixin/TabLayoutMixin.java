/*
 * Forwards every completed section toggle to FiltersIntegration by section id.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.FiltersIntegration;

import net.mcexpanded.fancytabsections.FTSInternal;
import net.mcexpanded.fancytabsections.Section.Section;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FTSInternal.class, remap = false)
public abstract class TabLayoutMixin {
    @Inject(method = "toggle", at = @At("TAIL"), require = 0, remap = false)
    private static void quasano$syncFilters(Section<?> section, CallbackInfo callback) {
        // Runs after the toggle finishes, so the integration sees the section's new state.
        FiltersIntegration.onSectionToggled(section.id());
    }
}
