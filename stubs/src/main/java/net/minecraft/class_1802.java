// Stand-in for Minecraft's Items (intermediary class_1802): the items the mod names, and two weapons.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8575 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8398 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8077 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8267 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8276 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8577 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8861 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8892 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8371 = new class_1792(new class_1792.class_1793().component(class_9334.field_55878));
    public static final class_1792 field_8528 = new class_1792(new class_1792.class_1793().component(class_9334.field_55878));

    private class_1802() {
    }
}
