// Stand-in for Minecraft's EntityNavigation (intermediary class_1408): walks straight toward a target point.
package net.minecraft;

public class class_1408 {
    private final class_1308 mob;
    private double targetX, targetY, targetZ, speed;
    private boolean moving;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    public boolean method_6357() { return !moving; }

    /**
     * Always accepts and moves straight through the air, y included, with no pathfinding,
     * collision or gravity, unlike Minecraft's navigation.
     */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speed = speed;
        this.moving = true;
        return true;
    }

    public void method_6340() { moving = false; }

    public void method_6360() {
        if (!moving) return;
        double dx = targetX - mob.method_23317(), dy = targetY - mob.method_23318(), dz = targetZ - mob.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speed * mob.method_26825(class_5134.field_23719);
        if (dist <= step) {
            mob.method_5814(targetX, targetY, targetZ);
            moving = false;
        } else {
            mob.method_5814(mob.method_23317() + dx / dist * step, mob.method_23318() + dy / dist * step, mob.method_23321() + dz / dist * step);
        }
    }
}
