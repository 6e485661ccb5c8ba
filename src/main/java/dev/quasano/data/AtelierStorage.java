package dev.quasano.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import dev.quasano.port26.RegistryLookup;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Process-wide store for the layouts file. It is read lazily on first use, and every public method
 * locks on the class.
 */
public final class AtelierStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("quasano")
            .resolve("layouts.json");
    /**
     * An unreadable file is copied here before the next save() replaces it with the in-memory
     * state.
     */
    private static final Path UNREADABLE_COPY = FILE.resolveSibling("layouts.json.bak");

    private static AtelierState state = new AtelierState();
    private static boolean loaded;

    private AtelierStorage() {}

    /**
     * Returns the live object. Changes reach disk only through save().
     */
    public static synchronized AtelierState state() {
        ensureLoaded();
        return state;
    }

    public static synchronized Optional<TabDefinition> tab(String tabId) {
        return Optional.ofNullable(state().tabs.get(tabId));
    }

    public static synchronized TabDefinition getOrCreate(String tabId, String title) {
        // An existing definition keeps its stored title. The title argument is used only on
        // creation.
        return state().tabs.computeIfAbsent(tabId, ignored -> new TabDefinition(tabId, title));
    }

    public static synchronized Optional<TabDefinition> lastOpenedTab() {
        String tabId = state().lastOpenedTabId;
        // A null or blank id means no tab was remembered.
        if (tabId == null || tabId.isBlank()) return Optional.empty();
        return Optional.ofNullable(state().tabs.get(tabId));
    }

    public static synchronized void setLastOpenedTab(TabDefinition definition) {
        state().lastOpenedTabId = definition.tabId;
    }

    public static synchronized boolean shouldHide(String tabId) {
        TabDefinition definition = state().tabs.get(tabId);
        if (definition != null) return definition.hidden;
        // A stored definition always decides. Without one, only canvas tabs are hidden.
        return tabId.startsWith("quasano:canvas_");
    }

    public static synchronized Component canvasTitle(int index) {
        TabDefinition definition = state().tabs.get("quasano:canvas_" + index);
        if (definition != null && definition.title != null && !definition.title.isBlank()) {
            return Component.literal(definition.title);
        }
        // Falls back to the translated name, with the index as argument, when there is no
        // definition or its title is blank.
        return Component.translatable("itemGroup.tabatatelier.canvas", index);
    }

    public static synchronized ItemStack canvasIcon(int index) {
        TabDefinition definition = state().tabs.get("quasano:canvas_" + index);
        if (definition != null && definition.iconItem != null) {
            // An unparseable or unregistered id falls back to the chest below instead of failing.
            try {
                Identifier iconId = Identifier.parse(definition.iconItem);
                if (BuiltInRegistries.ITEM.containsKey(iconId)) {
                    return RegistryLookup.item(iconId).getDefaultInstance();
                }
            } catch (RuntimeException ignored) {
            }
        }
        return RegistryLookup.item(Identifier.withDefaultNamespace("chest")).getDefaultInstance();
    }

    public static synchronized void save() {
        ensureLoaded();
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(state, writer);
            }
        } catch (IOException exception) {
            LOGGER.error("Could not save Tab Atelier layouts to {}", FILE, exception);
        }
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a failed read is never retried and the empty default state stays
        // in use.
        loaded = true;
        if (!Files.exists(FILE)) return;

        try (Reader reader = Files.newBufferedReader(FILE)) {
            AtelierState loadedState = GSON.fromJson(reader, AtelierState.class);
            // An empty file (Gson returns null) or a missing tabs map keeps the default empty
            // state.
            if (loadedState != null && loadedState.tabs != null) state = loadedState;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not read Tab Atelier layouts from {}; starting with an empty layout and keeping the file as {}",
                    FILE, UNREADABLE_COPY, exception);
            try {
                // Only the most recent unreadable file is kept.
                Files.copy(FILE, UNREADABLE_COPY, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyException) {
                LOGGER.error("Could not keep the unreadable Tab Atelier layouts as {}", UNREADABLE_COPY, copyException);
            }
        }
    }
}
