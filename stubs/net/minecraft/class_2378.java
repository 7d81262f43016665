// Stand-in for Minecraft's class_2378 (Registry): entries by path, and the id of a value.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_2378<T> implements class_7225.class_7226<T> {
    private final class_5321<class_2378<T>> key;
    private final Map<String, class_6880<T>> byPath = new LinkedHashMap<>();
    private final Map<T, class_6880<T>> byValue = new LinkedHashMap<>();

    class_2378(class_5321<class_2378<T>> key) { this.key = key; }

    void register(String path, T value) {
        class_6880<T> entry = new class_6880<>(class_5321.of(key, path), value);
        byPath.put(path, entry);
        byValue.put(value, entry);
    }

    // The entry for "path" or "minecraft:path", or null when there is none.
    public class_6880<T> get(String id) { return byPath.get(id.substring(id.indexOf(':') + 1)); }

    public class_2960 method_10221(T value) {
        class_6880<T> entry = byValue.get(value);
        return entry == null ? null : entry.key().value();
    }

    @Override public Optional<class_6880<T>> method_46746(class_5321<T> key) {
        return Optional.ofNullable(byPath.get(key.value().method_12832()));
    }
}
