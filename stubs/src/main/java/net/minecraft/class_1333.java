// Stand-in for Minecraft's LookControl (intermediary class_1333): turns the mob toward what it looks at.
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;
    private class_1297 lookingAt;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public class_1297 lookingAt() { return lookingAt; }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        this.lookingAt = entity;
        double dx = entity.method_23317() - mob.method_23317();
        double dz = entity.method_23321() - mob.method_23321();
        double dy = entity.method_23318() + entity.method_5751() - (mob.method_23318() + mob.method_5751());
        // Turns at once to face the entity and ignores both change limits, whereas Minecraft's
        // look control turns the head gradually within them each tick.
        mob.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        mob.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
