// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007).
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    private static final class_2960 SKIN = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    public class_1007(class_5617.class_5618 ctx, boolean slim) {
        super(ctx, new class_591(ctx.method_32167(class_5602.field_27577), slim), 0.5f);
    }

    @Override
    public class_10055 method_55269() { return new class_10055(); }

    /**
     * Always the wide default skin, whatever the state or slim flag.
     */
    @Override
    public class_2960 method_3885(class_10055 state) { return SKIN; }

    @Override
    public void method_62354(class_742 entity, class_10055 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        method_62604(entity, state, tickDelta);
    }

    public void method_62604(class_11890 player, class_10055 state, float tickDelta) {
        method_4038().field_3398.field_3665 = true;
        method_4038().field_3394.field_3665 = true;
    }
}
