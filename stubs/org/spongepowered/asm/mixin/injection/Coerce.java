// Stand-in for SpongePowered Mixin: @Coerce lets a handler parameter take a supertype of the target's.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface Coerce {
}
