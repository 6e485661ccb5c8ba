// Stand-in for SpongePowered Mixin: @Invoker generates a call to a target method.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Invoker {
    /** Name of the target method (same descriptor as the annotated method). */
    String value();
}
