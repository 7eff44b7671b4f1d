// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334).
package net.minecraft;

public final class class_9334 {
    public static final class_9331<Object> field_55878 = new class_9331<>("weapon");

    private class_9334() {
    }
}
