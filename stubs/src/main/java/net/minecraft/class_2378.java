// Stand-in for Minecraft's Registry (intermediary class_2378): entries by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        if (registry.entries.putIfAbsent(key.method_29177(), entry) != null) {
            throw new IllegalStateException("Already registered: " + key.method_29177());
        }
        return entry;
    }

    public T method_63535(class_2960 id) { return entries.get(id); }
}
