// Stand-in for Minecraft's EntityRenderer (intermediary class_897): fills a render state, then renders it.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected class_897(class_5617.class_5618 ctx) {
    }

    public abstract S method_55269();

    public void method_62354(T entity, S state, float tickDelta) {
        state.field_53325 = entity.method_23317();
        state.field_53326 = entity.method_23318();
        state.field_53327 = entity.method_23321();
        state.field_53338 = new class_243(0, entity.method_5864().height() + 0.5, 0);
    }

    /**
     * Empty, so nothing is drawn, where Minecraft's renderer draws the name label.
     */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
    }

    protected float method_55831(class_10017 state) {
        return 0.5f;
    }
}
