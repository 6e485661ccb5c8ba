/*
 * Keeps the client's per-tab creative search trees in step with each tab's Atelier contents, and
 * offers a plain substring search over the same items. searchableItems decides what counts as the
 * tab's items. For a grouped tab with stored sections these are the items listed across those
 * sections; otherwise they are the tab's display items, deduplicated by item ID in both cases.
 * refresh rebuilds the name and tag trees only when the hash of that list differs from the one
 * last recorded for the tab.
 */
package dev.quasano.bridge;

import dev.quasano.data.AtelierStorage;
import dev.quasano.data.SectionDefinition;
import dev.quasano.data.TabDefinition;
import dev.quasano.port26.RegistryLookup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.SessionSearchTrees;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.CreativeModeTabSearchRegistry;

/** Updates the creative search trees of search-enabled tabs from their Atelier contents. */
public final class TabSearchIndex {
    /**
     * Last indexed hash per tab, keyed by object identity so that distinct tab instances never
     * share a fingerprint; entries are never removed.
     */
    private static final Map<CreativeModeTab, Integer> INDEX_FINGERPRINTS = new IdentityHashMap<>();

    private TabSearchIndex() {
    }

    public static void refresh(CreativeModeTab tab) {
        // Tabs without search, and calls made with no connection, return before any fingerprint is
        // stored, so the first call that gets through indexes the tab.
        if (tab == null || !AtelierBridge.isSearchEnabled(tab)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null) {
            return;
        }
        List<ItemStack> items = searchableItems(tab);
        int fingerprint = items.hashCode();
        // put stores the new hash and returns the old one, so an unchanged list skips the rebuild
        // and a first call sees null and proceeds. The hash is recorded even when the search keys
        // below turn out to be missing.
        if (Integer.valueOf(fingerprint).equals(INDEX_FINGERPRINTS.put(tab, fingerprint))) {
            return;
        }
        SessionSearchTrees searchTrees = connection.searchTrees();
        SessionSearchTrees.Key nameKey = CreativeModeTabSearchRegistry.getNameSearchKey(tab);
        SessionSearchTrees.Key tagKey = CreativeModeTabSearchRegistry.getTagSearchKey(tab);
        if (nameKey == null || tagKey == null) {
            return;
        }
        // The tooltip name tree and the tag tree are both rebuilt from the same item list.
        searchTrees.updateCreativeTooltips(connection.registryAccess(), items, nameKey);
        searchTrees.updateCreativeTags(items, tagKey);
    }

    public static List<ItemStack> search(CreativeModeTab tab, String query) {
        List<ItemStack> items = searchableItems(tab);
        // A null or blank query returns every searchable item. Otherwise matching is
        // case-insensitive against the registry ID and the display name, so "oak" matches
        // minecraft:oak_planks through its ID.
        String normalized = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return items;
        }
        return items.stream()
                .filter(stack -> {
                    String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                    String itemName = stack.getItem().getName(stack).getString().toLowerCase(Locale.ROOT);
                    return itemId.contains(normalized) || itemName.contains(normalized);
                })
                .toList();
    }

    public static List<ItemStack> searchableItems(CreativeModeTab tab) {
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        TabDefinition definition = tabId == null ? null : AtelierStorage.tab(tabId.toString()).orElse(null);
        // Grouped tabs draw their items from the stored sections in section order, skipping null
        // sections and null item lists; an ungrouped tab, or one with no stored definition, uses
        // its display items.
        if (definition != null && definition.grouped && definition.sections != null) {
            List<ItemStack> sectionItems = new ArrayList<>();
            for (SectionDefinition section : definition.sections) {
                if (section == null || section.items == null) {
                    continue;
                }
                for (String itemId : section.items) {
                    addItem(sectionItems, itemId);
                }
            }
            return uniqueStacks(sectionItems);
        }
        return uniqueStacks(tab.getDisplayItems());
    }

    private static void addItem(List<ItemStack> items, String itemId) {
        // Blank, malformed or unregistered IDs are dropped silently, and each kept ID contributes
        // its item's default stack.
        if (itemId == null || itemId.isBlank()) {
            return;
        }
        try {
            Identifier id = Identifier.parse(itemId);
            if (BuiltInRegistries.ITEM.containsKey(id)) {
                items.add(RegistryLookup.item(id).getDefaultInstance());
            }
        } catch (RuntimeException ignored) {
        }
    }

    private static List<ItemStack> uniqueStacks(Iterable<ItemStack> stacks) {
        Map<String, ItemStack> unique = new LinkedHashMap<>();
        for (ItemStack stack : stacks) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            // The first stack for each item ID wins and is stored as a copy, so later stacks of
            // the same item are dropped and the caller's stacks are never shared.
            unique.putIfAbsent(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.copy());
        }
        // The returned list is unmodifiable, and search returns either this list or another
        // unmodifiable list.
        return List.copyOf(unique.values());
    }
}
