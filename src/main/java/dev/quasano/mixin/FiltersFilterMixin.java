/*
 * Reports each completed filter button press to FiltersIntegration, passing the pressed filter.
 */
package dev.quasano.mixin;

import dev.quasano.bridge.FiltersIntegration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "ziyue.filters.Filter", remap = false)
public abstract class FiltersFilterMixin {
    /**
     * TAIL runs after the filter's own press handling; require = 0 lets loading continue if
     * onPress is missing.
     */
    @Inject(method = "onPress", at = @At("TAIL"), require = 0, remap = false)
    private void quasano$syncSectionVisibility(CallbackInfo callback) {
        FiltersIntegration.onFilterPressed(this);
    }
}
