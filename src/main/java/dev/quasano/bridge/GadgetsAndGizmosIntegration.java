/*
 * Converts another mod's main creative tab layout into section definitions, reaching that mod's
 * registry class only through reflection. readSections rebuilds the tab's entry list, falling back
 * to the displayed items when that yields nothing. It orders the native sections by priority and
 * gives each section the slots from the row after its own up to the next section's row, at nine
 * slots per row. The registry class is looked up by name on every call. Any reflective or runtime
 * failure makes the public methods return false or an empty list instead of throwing.
 */
package dev.quasano.bridge;

import dev.quasano.data.SectionDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** Reads Gadgets and Gizmos' native main-tab sections into Atelier section definitions. */
public final class GadgetsAndGizmosIntegration {
    /**
     * Fully qualified name of the other mod's tab registry class; a missing class surfaces as
     * ClassNotFoundException from Class.forName.
     */
    private static final String CREATIVE_TABS = "com.rieno.gadgetsandgizmos.registry.CTCreativeTabs";

    private GadgetsAndGizmosIntegration() {
    }

    /** Whether Atelier manages Gadgets and Gizmos' main tab. */
    public static boolean isManagedByQuasaNo() {
        try {
            // mainTab throws when the class or its MAIN field is absent, and the catch turns that
            // into false.
            return AtelierBridge.isManagedTab(mainTab());
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns an empty list unless source is the exact tab instance held by the registry, since
     * the check compares identity. It also returns an empty list as soon as any section has no
     * row, so a partial layout is never returned.
     */
    public static List<SectionDefinition> readSections(Identifier sourceId, CreativeModeTab source, Iterable<ItemStack> displayItems) {
        try {
            if (source != mainTab()) {
                return List.of();
            }
            // rebuiltEntries returns a mutable list even on failure, so an empty result can be
            // refilled here from displayItems in their iteration order.
            List<ItemStack> entries = rebuiltEntries();
            if (entries.isEmpty()) {
                for (ItemStack stack : displayItems) {
                    entries.add(stack);
                }
            }
            List<Object> nativeSections = sections();
            // Ascending priority decides which section's row bounds the one before it; List.sort
            // is stable, so sections of equal priority keep the order sections() gave.
            nativeSections.sort(Comparator.comparingInt(GadgetsAndGizmosIntegration::priority));
            List<SectionDefinition> result = new ArrayList<>();
            for (int index = 0; index < nativeSections.size(); index++) {
                Object nativeSection = nativeSections.get(index);
                int row = sectionRow(nativeSection);
                if (row < 0) {
                    return List.of();
                }
                // A section's own row is skipped and its items start on the next row. For example,
                // row 2 gives start 27, and if the next section sits at row 5 the end is 45,
                // taking entries 27 to 44.
                int start = (row + 1) * 9;
                int nextRow = index + 1 < nativeSections.size() ? sectionRow(nativeSections.get(index + 1)) : -1;
                // The last section runs to the end of the entry list.
                int end = nextRow >= 0 ? nextRow * 9 : entries.size();
                SectionDefinition section = SectionDefinition.create(title(nativeSection));
                section.sourceTabId = sourceId.toString();
                section.sourceSectionId = "gadgets/" + id(nativeSection);
                section.texture = bannerTexture(nativeSection);
                // A missing or non-Identifier banner yields an empty texture, and the section is
                // then not flagged as a sprite.
                section.spriteTexture = !section.texture.isBlank();
                // Clamping to the list bounds copes with rows that point past the rebuilt entries;
                // empty stacks are skipped, so only real items are recorded by registry ID.
                for (int itemIndex = Math.max(0, start); itemIndex < Math.min(end, entries.size()); itemIndex++) {
                    ItemStack stack = entries.get(itemIndex);
                    if (!stack.isEmpty()) {
                        section.items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    }
                }
                result.add(section);
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * MAIN holds an object whose public get() method is invoked reflectively to obtain the tab
     * instance.
     */
    private static CreativeModeTab mainTab() throws ReflectiveOperationException {
        Field field = Class.forName(CREATIVE_TABS).getField("MAIN");
        Object holder = field.get(null);
        return (CreativeModeTab) holder.getClass().getMethod("get").invoke(holder);
    }

    private static List<Object> sections() throws ReflectiveOperationException {
        // Copies the result into a new list, so the later sort never reorders the other mod's own
        // list.
        Object value = Class.forName(CREATIVE_TABS).getMethod("sections").invoke(null);
        if (value instanceof List<?> list) {
            return new ArrayList<>(list);
        }
        return List.of();
    }

    private static List<ItemStack> rebuiltEntries() {
        try {
            List<ItemStack> entries = new ArrayList<>();
            Consumer<ItemStack> output = entries::add;
            Consumer<ItemStack> searchOutput = stack -> {
            };
            // buildContents is given two consumers: the first collects the tab entries in order,
            // and whatever is sent to the second is discarded.
            Class.forName(CREATIVE_TABS).getMethod("buildContents", Consumer.class, Consumer.class).invoke(null, output, searchOutput);
            return entries;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Mutable so the caller can fall back to the displayed items.
            return new ArrayList<>();
        }
    }

    private static int sectionRow(Object section) {
        try {
            // getMethod needs an exact parameter match against the section's runtime class, so a
            // method declared for a supertype is not found; the -1 that follows makes readSections
            // reject the layout.
            Method method = Class.forName(CREATIVE_TABS).getMethod("getSectionRow", section.getClass());
            return (Integer) method.invoke(null, section);
        } catch (ReflectiveOperationException ignored) {
            return -1;
        }
    }

    private static int priority(Object section) {
        try {
            return (Integer) section.getClass().getMethod("priority").invoke(section);
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    private static String id(Object section) throws ReflectiveOperationException {
        return (String) section.getClass().getMethod("id").invoke(section);
    }

    private static String title(Object section) throws ReflectiveOperationException {
        Object title = section.getClass().getMethod("title").invoke(section);
        // Component titles are flattened to plain text and anything else is stringified, so a null
        // title becomes "null".
        return title instanceof Component component ? component.getString() : String.valueOf(title);
    }

    private static String bannerTexture(Object section) throws ReflectiveOperationException {
        Object texture = section.getClass().getMethod("bannerTexture").invoke(section);
        return texture instanceof Identifier bannerId ? bannerId.toString() : "";
    }
}
