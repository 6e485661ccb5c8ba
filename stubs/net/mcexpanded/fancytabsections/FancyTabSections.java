// Stand-in for Fancy Tab Sections' main class: the sections registered for each creative tab.
package net.mcexpanded.fancytabsections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcexpanded.fancytabsections.Section.Section;
import net.minecraft.resources.Identifier;

public final class FancyTabSections {
    public static final Map<Identifier, List<Section<?>>> REGISTERED_TABS = new HashMap<>();

    private FancyTabSections() {
    }

    public static Section<?> getSection(Identifier id) {
        for (List<Section<?>> sections : REGISTERED_TABS.values()) {
            for (Section<?> section : sections) {
                if (section.id().equals(id)) {
                    return section;
                }
            }
        }
        return null;
    }
}
