// Stand-in for Minecraft's EntityType (intermediary class_1299): factory, size, spawn group, default attributes.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>(null, class_1311.field_17715, 0.6f, 1.8f, "entity.minecraft.player");
    public static final class_1299<class_1542> field_6052 = new class_1299<>(null, class_1311.field_17715, 0.25f, 0.25f, "entity.minecraft.item");
    public static final class_1299<class_1642> field_6051 = new class_1299<>(class_1642::new, class_1311.field_6302, 0.6f, 1.95f, "entity.minecraft.zombie");

    static {
        field_6097.defaultAttributes = new class_5132.class_5133().method_26868(class_5134.field_23716, 20.0).method_26866();
        field_6051.defaultAttributes = class_1308.method_26828().method_26868(class_5134.field_23721, 3.0).method_26866();
    }

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final String translationKey;
    /**
     * Default attributes are kept on the type here, while the game holds them in a separate
     * registry.
     */
    private class_5132 defaultAttributes;

    private class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, String translationKey) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.translationKey = translationKey;
    }

    /**
     * The player and item types have a null factory, so this throws a NullPointerException for
     * them, while the game's factory for such types returns null.
     */
    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    public class_1311 method_5891() { return spawnGroup; }
    public float width() { return width; }
    public float height() { return height; }
    public String translationKey() { return translationKey; }
    public class_5132 defaultAttributes() { return defaultAttributes; }
    public void setDefaultAttributes(class_5132 attributes) { this.defaultAttributes = attributes; }

    // Stand-in for EntityType.EntityFactory.
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    // Stand-in for EntityType.Builder.
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6f;
        private float height = 1.8f;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            class_2960 id = key.method_29177();
            return new class_1299<>(factory, spawnGroup, width, height, "entity." + id.namespace() + "." + id.path());
        }
    }
}
