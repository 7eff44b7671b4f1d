// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): draws the model with its texture, then each feature.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M> extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    private final float shadowRadius;
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 ctx, M model, float shadowRadius) {
        super(ctx);
        this.field_4737 = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M method_4038() { return field_4737; }

    public boolean method_4046(class_3887<S, M> feature) { return field_4738.add(feature); }

    public List<class_3887<S, M>> features() { return field_4738; }

    public abstract class_2960 method_3885(S state);

    @Override
    public void method_62354(T entity, S state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.field_53446 = entity.field_6283;
        state.field_53447 = entity.method_36454() - entity.field_6283;
        state.field_53448 = entity.method_36455();
        state.field_53460 = entity.field_6235 > 0;
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        int light = 15728880;
        matrices.method_22903();
        queue.method_73483(matrices, class_12249.method_75982(method_3885(state)), (entry, consumer) -> { });
        // Features get this fixed light value and zero for the last two angles, where Minecraft's
        // renderer passes the light and head angles kept in the render state.
        for (class_3887<S, M> feature : field_4738) {
            feature.method_4199(matrices, queue, light, state, 0f, 0f);
        }
        matrices.method_22909();
        super.method_3936(state, matrices, queue, cameraState);
    }

    protected float method_55832(class_10042 state) {
        return shadowRadius;
    }
}
