// Stand-in for Minecraft's Items (intermediary class_1802): the items the mod names, and two weapons.
// Items that the mappings leave unnamed are keyed by their intermediary field name.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8575 = item("player_head", new class_1792.class_1793());
    public static final class_1792 field_8398 = item("skeleton_skull", new class_1792.class_1793());
    public static final class_1792 field_8077 = item("barrier", new class_1792.class_1793());
    public static final class_1792 field_8267 = item("field_8267", new class_1792.class_1793());
    public static final class_1792 field_8276 = item("field_8276", new class_1792.class_1793());
    public static final class_1792 field_8577 = item("field_8577", new class_1792.class_1793());
    public static final class_1792 field_8861 = item("field_8861", new class_1792.class_1793());
    public static final class_1792 field_8892 = item("field_8892", new class_1792.class_1793());
    public static final class_1792 field_8371 = item("field_8371", new class_1792.class_1793().component(class_9334.field_55878));
    public static final class_1792 field_8528 = item("field_8528", new class_1792.class_1793().component(class_9334.field_55878));

    private class_1802() {
    }

    /**
     * Each item gets a key but is never added to a registry here, unlike the game, which registers
     * every item.
     */
    private static class_1792 item(String id, class_1792.class_1793 settings) {
        return new class_1792(settings.method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", id))));
    }
}
