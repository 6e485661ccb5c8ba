// Stand-in for Minecraft's registries: ids to values in insertion order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        if (values.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        values.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        T value = values.get(id);
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(id, value));
    }

    /**
     * An unregistered value gives null here, whereas the game's defaulted registries, such as the
     * item registry, return their default id.
     */
    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public boolean containsKey(Identifier id) {
        return values.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return values.keySet();
    }

    public Stream<T> stream() {
        return values.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
