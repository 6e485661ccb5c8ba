// Stand-in for Simulated's SimResourceManagers: its entries by id; here the creative tab's sections.
package dev.simulated_team.simulated.index;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SimResourceManagers {
    public static final Entries<SimulatedSection> SIMULATED_SECTION = new Entries<>(Comparator.comparingInt(SimulatedSection::order));

    private SimResourceManagers() {
    }

    public static final class Entries<T> {
        private final Map<Identifier, T> entries = new LinkedHashMap<>();
        private final Comparator<T> order;

        Entries(Comparator<T> order) {
            this.order = order;
        }

        public void register(Identifier id, T entry) {
            entries.put(id, entry);
        }

        public List<T> sortedEntries() {
            return entries.values().stream().sorted(order).toList();
        }

        public Identifier getId(T entry) {
            return entries.entrySet().stream().filter(pair -> pair.getValue() == entry).map(Map.Entry::getKey).findFirst().orElse(null);
        }
    }
}
