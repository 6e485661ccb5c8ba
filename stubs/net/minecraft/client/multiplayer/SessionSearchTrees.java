// Stand-in for Minecraft's SessionSearchTrees: per-key item lists searched by name or item id.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class SessionSearchTrees {
    private final Map<Key, List<ItemStack>> names = new HashMap<>();
    private final Map<Key, List<ItemStack>> tags = new HashMap<>();

    public void updateCreativeTooltips(Object registries, List<ItemStack> items, Key key) {
        names.put(key, List.copyOf(items));
    }

    public void updateCreativeTags(List<ItemStack> items, Key key) {
        tags.put(key, List.copyOf(items));
    }

    /** The items indexed under the key whose name or id contains the query, or null when nothing is indexed. */
    public List<ItemStack> search(Key key, String query) {
        List<ItemStack> items = names.get(key);
        String normalized = query.trim().toLowerCase(Locale.ROOT);
        return items == null ? null : items.stream()
                .filter(stack -> stack.getItem().getName(stack).getString().toLowerCase(Locale.ROOT).contains(normalized)
                        || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(normalized))
                .toList();
    }

    public static final class Key {
    }
}
