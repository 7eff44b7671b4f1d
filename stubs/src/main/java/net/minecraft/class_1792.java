// Stand-in for Minecraft's Item (intermediary class_1792): its components.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1792 {
    private final Set<class_9331<?>> components;

    public class_1792(class_1793 settings) {
        this.components = settings.components;
    }

    public boolean hasComponent(class_9331<?> type) { return components.contains(type); }

    public class_1799 method_7854() { return new class_1799(this); }

    // Stand-in for Item.Settings.
    public static class class_1793 {
        private final Set<class_9331<?>> components = new HashSet<>();

        public class_1793 component(class_9331<?> type) {
            components.add(type);
            return this;
        }
    }
}
