// Stand-in for SpongePowered Mixin: @At names an injection point (HEAD, TAIL, RETURN, INVOKE).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target({})
@Retention(RetentionPolicy.CLASS)
public @interface At {
    String value();

    /** For INVOKE: {@code Lowner;name(args)ret}. */
    String target() default "";

    Shift shift() default Shift.NONE;

    boolean remap() default true;

    enum Shift {
        NONE, BEFORE, AFTER
    }
}
