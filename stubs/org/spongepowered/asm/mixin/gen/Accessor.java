// Stand-in for SpongePowered Mixin: @Accessor generates a getter for a target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Accessor {
    /** Name of the target field. */
    String value();
}
