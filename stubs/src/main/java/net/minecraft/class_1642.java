// Stand-in for Minecraft's ZombieEntity (intermediary class_1642): one plain hostile mob of the game.
// Like the game's hostile mobs it sets up its own goals without calling MobEntity's initGoals.
package net.minecraft;

public class class_1642 extends class_1588 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5959() {
        // The game's zombie adds more goals than this, such as attack and wander.
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }
}
