// Stand-in for Minecraft's MeleeAttackGoal (intermediary class_1366): walks to the target and hits it when close.
package net.minecraft;

public class class_1366 extends class_1352 {
    private final class_1314 mob;
    private final double speed;
    private int cooldown;

    /**
     * pauseWhenMobIdle is ignored, unlike Minecraft.
     */
    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.mob = mob;
        this.speed = speed;
    }

    @Override
    public boolean method_6264() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6270() { mob.method_5942().method_6340(); }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        mob.method_5988().method_6226(target, 30f, 30f);
        mob.method_5942().method_6337(target.method_23317(), target.method_23318(), target.method_23321(), speed);
        if (cooldown > 0) cooldown--;
        // A fixed squared reach of 4 is used, where Minecraft checks the mob's attack range.
        if (cooldown == 0 && mob.method_5858(target) <= 4.0) {
            target.method_64397((class_3218) mob.method_73183(), new class_1282(mob), (float) mob.method_26825(class_5134.field_23721));
            cooldown = 20;
        }
    }
}
