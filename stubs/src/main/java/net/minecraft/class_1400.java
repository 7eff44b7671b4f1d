// Stand-in for Minecraft's ActiveTargetGoal (intermediary class_1400): targets the nearest entity of a class in follow range.
package net.minecraft;

public class class_1400<T extends class_1309> extends class_1352 {
    private final class_1308 mob;
    private final Class<T> targetClass;
    private final boolean checkVisibility;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this.mob = mob;
        this.targetClass = targetClass;
        this.checkVisibility = checkVisibility;
    }

    public Class<T> targetClass() { return targetClass; }

    @Override
    public boolean method_6264() {
        // Refuses while a living target exists, and searches on every call; Minecraft's goal has a
        // random one-in-ten start chance and no such refusal.
        if (mob.method_5968() != null && mob.method_5968().method_5805()) return false;
        double range = mob.method_26825(class_5134.field_23717);
        class_1309 best = null;
        double bestDist = range * range;
        for (class_1297 e : mob.method_73183().entities()) {
            if (e == mob || !targetClass.isInstance(e) || !e.method_5805()) continue;
            if (checkVisibility && !mob.method_6057(e)) continue;
            double d = mob.method_5858(e);
            if (d < bestDist) {
                bestDist = d;
                best = (class_1309) e;
            }
        }
        if (best == null) return false;
        mob.method_5980(best);
        return true;
    }

    @Override
    public boolean method_6266() { return false; }
}
