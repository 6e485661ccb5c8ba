/*
 * Bridges to another mod's creative tab entirely through reflection, both to import its sections
 * and to toggle its section banner animations. readSections builds one definition per section, in
 * the order the mod's section manager returns them. It then assigns each registered tab item to
 * its section through the registrate's sectionOf lookup, limited to the visible items when any are
 * given. The animationId overloads work out which banner to animate from a section's saved ID or
 * from its texture, and setSectionPlaying calls the tab's setPlaying hook. When classes, methods
 * or the tab are missing, the public calls return null, false, an empty list or nothing instead of
 * throwing.
 */
package dev.quasano.bridge;

import dev.quasano.data.SectionDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reads Simulated's creative tab sections and drives its section banner animations through reflection.
 */
public final class SimulatedTabIntegration {
    /**
     * Class names resolved with Class.forName on each use; a missing class surfaces as an
     * exception that the callers catch.
     */
    private static final String SERVICE = "dev.simulated_team.simulated.service.SimTabService";
    private static final String REGISTRATE = "dev.simulated_team.simulated.registrate.SimulatedRegistrate";
    private static final String RESOURCE_MANAGERS = "dev.simulated_team.simulated.index.SimResourceManagers";

    private SimulatedTabIntegration() {
    }

    /**
     * False when the tab cannot be resolved, so callers need no null check.
     */
    public static boolean isManagedByQuasaNo() {
        CreativeModeTab tab = simulatedTab();
        return tab != null && AtelierBridge.isManagedTab(tab);
    }

    /** Starts the Simulated banner animation for the section, if it has one. */
    public static void enableSectionAnimation(SectionDefinition definition) {
        // Does nothing when no animation ID can be resolved, which includes every section without
        // a sprite texture.
        Identifier sectionId = animationId(definition);
        if (sectionId != null) {
            setSectionPlaying(sectionId, true);
        }
    }

    /**
     * Resolves a Simulated animation ID from saved metadata, or from the texture when the section
     * was read from Simulated's tab.
     */
    public static Identifier animationId(SectionDefinition definition) {
        try {
            // Non-sprite sections never animate, even when they carry a stored animation ID.
            if (definition == null || !definition.spriteTexture) {
                return null;
            }
            // Saved metadata takes precedence over recovering the ID from the texture; a malformed
            // ID makes Identifier.parse throw, and the catch turns that into null.
            if (definition.simulatedAnimationId != null && !definition.simulatedAnimationId.isBlank()) {
                return Identifier.parse(definition.simulatedAnimationId);
            }
            CreativeModeTab tab = simulatedTab();
            Identifier tabId = tab == null ? null : BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            // The texture is used only when the section's recorded source tab is the other mod's
            // tab. A section sourced from any other tab returns null here even if its texture
            // would parse.
            if (tabId == null || !tabId.toString().equals(definition.sourceTabId)
                    || definition.texture == null || definition.texture.isBlank()) {
                return null;
            }
            return Identifier.parse(definition.texture);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** Uses the displayed tab when an existing section does not carry Simulated's source ID. */
    public static Identifier animationId(Identifier ownerTabId, SectionDefinition definition) {
        // Tries the single-argument route first; only sprite sections with a non-blank texture go
        // on to the owner-tab check.
        Identifier existing = animationId(definition);
        if (existing != null || definition == null || !definition.spriteTexture
                || definition.texture == null || definition.texture.isBlank()) {
            return existing;
        }
        try {
            CreativeModeTab tab = simulatedTab();
            Identifier simulatedTabId = tab == null ? null : BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            // Matches when the section is displayed in the other mod's tab even though it lacks
            // that tab as its source; a null simulatedTabId never equals the owner ID.
            if (!ownerTabId.equals(simulatedTabId)) {
                return null;
            }
            Identifier recovered = Identifier.parse(definition.texture);
            // Stores the recovered ID on the definition, so later single-argument calls resolve it
            // from metadata without the tab comparison.
            definition.simulatedAnimationId = recovered.toString();
            return recovered;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static void setSectionPlaying(Identifier sectionId, boolean playing) {
        try {
            CreativeModeTab tab = simulatedTab();
            if (tab == null) {
                return;
            }
            Class<?> tabClass = Class.forName("dev.simulated_team.simulated.registrate.simulated_tab.SimulatedCreativeTab");
            // Scans the public methods for setPlaying(Identifier, boolean) so that either a static
            // or an instance declaration is accepted; the first match is invoked and the scan
            // stops.
            for (Method method : tabClass.getMethods()) {
                if (method.getName().equals("setPlaying")
                        && method.getParameterCount() == 2
                        && method.getParameterTypes()[0] == Identifier.class
                        && method.getParameterTypes()[1] == boolean.class) {
                    // Static methods get a null receiver; instance methods are called on the tab
                    // returned by the service.
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : tab, sectionId, playing);
                    return;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Ignored when the animation hook is unavailable.
        }
    }

    /**
     * Returns an empty list unless source is the same tab instance the service reports.
     */
    public static List<SectionDefinition> readSections(Identifier sourceId, CreativeModeTab source, Collection<ItemStack> visibleItems) {
        if (source != simulatedTab()) {
            return List.of();
        }
        try {
            // The order of sortedEntries becomes the order of the result, because the
            // LinkedHashMap keeps insertion order.
            Object manager = staticField(RESOURCE_MANAGERS, "SIMULATED_SECTION");
            Method sortedEntries = manager.getClass().getMethod("sortedEntries");
            // getId is matched only by name and parameter count, since its parameter type is not
            // referenced here; when it is absent, IllegalArgumentException is thrown and caught
            // below.
            Method getId = namedMethod(manager.getClass(), "getId", 1);
            Map<Identifier, SectionDefinition> sections = new LinkedHashMap<>();
            for (Object section : castList(sortedEntries.invoke(manager))) {
                Identifier id = (Identifier) getId.invoke(manager, section);
                SectionDefinition definition = fromSection(section);
                definition.sourceTabId = sourceId.toString();
                definition.sourceSectionId = id.toString();
                // A later section with the same ID replaces the earlier definition but keeps the
                // first one's position in the map.
                sections.put(id, definition);
            }

            Object rawItems = staticField(REGISTRATE, "TAB_ITEMS");
            Method sectionOf = Class.forName(REGISTRATE).getMethod("sectionOf", Item.class);
            // A null or empty visibleItems leaves the filter empty, which disables filtering, so
            // every registered tab item is imported.
            Set<Identifier> visibleItemIds = new HashSet<>();
            if (visibleItems != null) {
                for (ItemStack stack : visibleItems) {
                    if (!stack.isEmpty()) {
                        visibleItemIds.add(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                    }
                }
            }
            for (Object entry : castList(rawItems)) {
                // Only entries that are suppliers yielding an Item count; other entries are
                // skipped silently.
                if (entry instanceof Supplier<?> supplier && supplier.get() instanceof Item item) {
                    Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
                    if (!visibleItemIds.isEmpty() && !visibleItemIds.contains(itemId)) {
                        continue;
                    }
                    // Items whose section ID matches no imported section are dropped.
                    Identifier sectionId = (Identifier) sectionOf.invoke(null, item);
                    SectionDefinition section = sections.get(sectionId);
                    if (section != null) {
                        section.items.add(itemId.toString());
                    }
                }
            }
            // Copies the map's values into a mutable list that is independent of the map.
            return new ArrayList<>(sections.values());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Reads text, colour and background from the section's title object. The text's toString
     * becomes the initial title, which getString replaces when the text class provides it.
     */
    private static SectionDefinition fromSection(Object source) throws ReflectiveOperationException {
        Object title = source.getClass().getMethod("title").invoke(source);
        Object text = title.getClass().getMethod("text").invoke(title);
        Object color = title.getClass().getMethod("color").invoke(title);
        Object background = title.getClass().getMethod("background").invoke(title);
        SectionDefinition definition = SectionDefinition.create(text.toString());
        try {
            definition.title = (String) text.getClass().getMethod("getString").invoke(text);
        } catch (ReflectiveOperationException ignored) {
            // Keep the toString() title when the class lacks plain-string access.
        }
        definition.textColor = color(color, definition.textColor);
        definition.textBackgroundColor = color(background, definition.textBackgroundColor);
        // The banner colour is forced fully opaque, so 0x00336699 becomes 0xff336699, while the
        // text background keeps its original alpha.
        definition.bannerColor = color(background, definition.bannerColor) | 0xff000000;
        Identifier sprite = sprite(source);
        // A sprite marks the section as an animated sprite whose animation mode is already
        // configured, and the sprite serves as both texture and animation ID.
        if (sprite != null) {
            definition.texture = sprite.toString();
            definition.simulatedAnimationId = sprite.toString();
            definition.spriteTexture = true;
            definition.animatedTexture = true;
            definition.animationModeConfigured = true;
            try {
                // animateOnHover keeps its default when the method is absent.
                definition.animateOnHover = (Boolean) source.getClass().getMethod("animateOnHover").invoke(source);
            } catch (ReflectiveOperationException ignored) {
                // Hover animation is optional metadata.
            }
        }
        return definition;
    }

    private static Identifier sprite(Object source) {
        try {
            // Accepts a bare Identifier, or an object exposing texture, location or id, tried in
            // that order; the first Identifier found wins.
            Object value = source.getClass().getMethod("sprite").invoke(source);
            if (value instanceof Identifier spriteId) {
                return spriteId;
            }
            for (String methodName : List.of("texture", "location", "id")) {
                try {
                    // A null sprite makes value.getClass throw NullPointerException, which the
                    // outer catch turns into null.
                    Object nested = value.getClass().getMethod(methodName).invoke(value);
                    if (nested instanceof Identifier nestedId) {
                        return nestedId;
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
            return null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static int color(Object color, int fallback) {
        try {
            // Expects an argb() accessor returning an Integer; without it, the caller's current
            // value is kept.
            return (Integer) color.getClass().getMethod("argb").invoke(color);
        } catch (ReflectiveOperationException ignored) {
            return fallback;
        }
    }

    /**
     * Resolved fresh on every call through the service's INSTANCE field, and any failure,
     * including a missing class, gives null.
     */
    private static CreativeModeTab simulatedTab() {
        try {
            Object service = staticField(SERVICE, "INSTANCE");
            return (CreativeModeTab) service.getClass().getMethod("getCreativeTab").invoke(service);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Object staticField(String className, String fieldName) throws ReflectiveOperationException {
        Field field = Class.forName(className).getField(fieldName);
        return field.get(null);
    }

    /**
     * Returns the first public method with that name and parameter count. When overloads share an
     * arity, which one is picked depends on the order getMethods returns, and that order is
     * unspecified.
     */
    private static Method namedMethod(Class<?> type, String name, int parameters) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameters) {
                return method;
            }
        }
        throw new IllegalArgumentException("Method not found: " + name);
    }

    /**
     * The cast checks only that the value is a List, so a non-list fails with ClassCastException,
     * which readSections catches.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object value) {
        return (List<Object>) value;
    }
}
