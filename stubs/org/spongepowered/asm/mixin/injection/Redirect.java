// Stand-in for SpongePowered Mixin: @Redirect replaces a call in a target method with the handler.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Redirect {
    String[] method() default {};

    At at();

    /** Minimum number of redirected calls; -1 takes the config's default. */
    int require() default -1;

    boolean remap() default true;
}
