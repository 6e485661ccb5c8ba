// Stand-in for SpongePowered Mixin: @Pseudo marks a mixin whose target may be absent.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Pseudo {
}
