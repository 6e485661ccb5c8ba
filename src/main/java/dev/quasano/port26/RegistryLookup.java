/*
 * Resolves items and creative tabs from the built-in registries by identifier, with a fallback
 * when nothing is registered under the id.
 */
package dev.quasano.port26;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class RegistryLookup {
    private RegistryLookup() {
    }

    /**
     * Unknown ids resolve to AIR instead of null.
     */
    public static Item item(Identifier id) {
        return BuiltInRegistries.ITEM.get(id)
                .map(Holder.Reference::value)
                .orElse(Items.AIR);
    }

    /**
     * Unknown ids resolve to null, so callers must check the result.
     */
    public static CreativeModeTab tab(Identifier id) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(id)
                .map(Holder.Reference::value)
                .orElse(null);
    }
}
