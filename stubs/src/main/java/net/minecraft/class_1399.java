// Stand-in for Minecraft's RevengeGoal (intermediary class_1399): targets whoever hurt the mob.
package net.minecraft;

public class class_1399 extends class_1352 {
    private final class_1314 mob;

    /**
     * noRevengeTypes is ignored, so no attacker type is exempt as it would be in Minecraft.
     */
    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = mob.method_6065();
        return attacker != null && attacker.method_5805() && mob.method_5968() != attacker;
    }

    @Override
    public boolean method_6266() { return false; }

    @Override
    public void method_6269() { mob.method_5980(mob.method_6065()); }
}
