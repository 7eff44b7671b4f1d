// Stand-in for Minecraft's ModelPart (intermediary class_630): pivot, rotation, visibility, children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;
    private final Map<String, class_630> children;

    public class_630(Map<String, class_630> children) {
        this.children = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new IllegalArgumentException("No child with name: " + name);
        return child;
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
    }

    /**
     * Every layer gets the same seven empty parts at zero pivot, not its own baked model.
     */
    public static class_630 biped() {
        Map<String, class_630> parts = new LinkedHashMap<>();
        for (String name : new String[]{"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, new class_630(Map.of()));
        }
        return new class_630(parts);
    }
}
