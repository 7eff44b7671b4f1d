// Stand-in for Minecraft's LookAroundGoal (intermediary class_1376): now and then turns to a random direction.
package net.minecraft;

public class class_1376 extends class_1352 {
    private final class_1308 mob;
    private int ticks;

    public class_1376(class_1308 mob) {
        this.mob = mob;
    }

    @Override
    public boolean method_6264() { return mob.method_59922().method_43057() < 0.02f; }

    @Override
    public boolean method_6266() { return ticks > 0; }

    @Override
    public void method_6269() {
        // Always 20 here, while Minecraft adds a random 0 to 19 ticks.
        ticks = 20;
        mob.method_36456(mob.method_59922().method_43057() * 360f);
    }

    @Override
    public void method_6268() { ticks--; }
}
