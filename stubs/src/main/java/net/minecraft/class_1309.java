// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health from attributes, damage, equipment, attacker.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final class_5132 attributes;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private class_1309 attacker;
    public int field_6235;
    public float field_6283;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.attributes = type.defaultAttributes() != null ? type.defaultAttributes() : new class_5132.class_5133().method_26866();
        this.health = (float) method_26825(class_5134.field_23716);
    }

    public double method_26825(class_1320 attribute) { return attributes.method_26864(attribute); }
    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = Math.max(0, health); }
    public class_1309 method_6065() { return attacker; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; }

    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805()) return false;
        // The full amount comes off health, with no armor, resistance or invulnerability frames,
        // all of which the game applies.
        method_6033(health - amount);
        field_6235 = 10;
        if (source.method_5529() instanceof class_1309 living) attacker = living;
        return true;
    }

    /**
     * No line-of-sight trace is made, so any entity in the same world closer than 128 blocks
     * counts as visible.
     */
    public boolean method_6057(class_1297 entity) {
        return entity.method_73183() == method_73183() && method_5858(entity) < 128 * 128;
    }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public void method_6103(class_1297 item, int count) {
        // the pickup animation packet: nothing to show here
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
    }
}
