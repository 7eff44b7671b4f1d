// Stand-in for Minecraft's Item (intermediary class_1792): its components; it is built only with a registry key.
package net.minecraft;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class class_1792 {
    private final Set<class_9331<?>> components;

    public class_1792(class_1793 settings) {
        Objects.requireNonNull(settings.key, "Item id not set");
        this.components = settings.components;
    }

    public boolean hasComponent(class_9331<?> type) { return components.contains(type); }

    public class_1799 method_7854() { return new class_1799(this); }

    // Stand-in for Item.Settings: an item must have its key before it is built.
    public static class class_1793 {
        private final Set<class_9331<?>> components = new HashSet<>();
        private class_5321<class_1792> key;

        public class_1793 component(class_9331<?> type) {
            components.add(type);
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }
}
