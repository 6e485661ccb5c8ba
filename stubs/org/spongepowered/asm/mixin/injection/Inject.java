// Stand-in for SpongePowered Mixin: @Inject calls the handler at the given points of a target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Inject {
    String[] method() default {};

    At[] at();

    boolean cancellable() default false;

    /** Minimum number of injections; -1 takes the config's default. */
    int require() default -1;

    boolean remap() default true;
}
