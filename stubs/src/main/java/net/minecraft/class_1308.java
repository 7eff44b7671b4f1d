// Stand-in for Minecraft's MobEntity (intermediary class_1308): goals, navigation, look control, target, item pickup.
package net.minecraft;

import java.util.ArrayList;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private class_1309 target;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        method_5959();
    }

    protected void method_5959() {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_73183().method_8608() || !method_5805()) return;
        field_6185.method_6275();
        field_6201.method_6275();
        navigation.method_6360();
        // Takes any live item within 1.5 blocks (2.25 squared) that method_5939 accepts, while the
        // game scans a pickup box and also checks canPickUpLoot and the mobGriefing rule.
        for (class_1297 entity : new ArrayList<>(method_73183().entities())) {
            if (entity instanceof class_1542 item && entity.method_5805() && method_5858(item) <= 2.25
                    && method_5939(item.method_6983())) {
                method_5949((class_3218) method_73183(), item);
            }
        }
    }

    public boolean method_5939(class_1799 stack) { return false; }

    protected void method_5949(class_3218 world, class_1542 itemEntity) {
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }
    public void method_5971() { persistent = true; }
    public boolean method_17326() { return persistent; }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23717, 16.0);
    }
}
