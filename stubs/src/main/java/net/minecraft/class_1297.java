// Stand-in for Minecraft's Entity (intermediary class_1297): uuid, id, world, position, rotation, name, age.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;

    private final class_1299<?> type;
    private class_1937 field_6002;
    private UUID uuid = UUID.randomUUID();
    private final int id = nextId++;
    public int field_6012;
    private double x, y, z;
    private float yaw, pitch;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean sprinting;
    private boolean removed;
    private final class_5819 random = new class_5819();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.field_6002 = world;
    }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_73183() { return field_6002; }
    public UUID method_5667() { return uuid; }
    public void method_5826(UUID uuid) { this.uuid = uuid; }
    public int method_5628() { return id; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public float method_5751() { return type.height() * 0.85f; }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43471(type.translationKey());
    }

    public boolean method_16914() { return customName != null; }
    public class_2561 method_5797() { return customName; }
    public void method_5665(class_2561 name) { this.customName = name; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    public boolean method_5807() { return customNameVisible; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public class_5819 method_59922() { return random; }

    /**
     * Drops the entity from the world's list straight away, with no removal reason.
     */
    public void method_31472() {
        removed = true;
        field_6002.entities().remove(this);
    }

    public void method_5773() {
        field_6012++;
    }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /**
     * Spawns the item exactly at the entity's position with no pickup delay, while the game sets a
     * default pickup delay on dropped items.
     */
    public class_1542 method_5775(class_3218 world, class_1799 stack) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, x, y, z, stack);
        world.method_8649(item);
        return item;
    }
}
