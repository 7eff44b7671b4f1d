// Stand-in for Minecraft's BipedEntityModel (intermediary class_572).
package net.minecraft;

public class class_572<T extends class_10034> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;

    public class_572(class_630 root) {
        // Reads only head, hat and body; Minecraft's model also reads both arms and legs.
        this.field_3398 = root.method_32086("head");
        this.field_3394 = root.method_32086("hat");
        this.field_3391 = root.method_32086("body");
    }

    public class_630[] parts() {
        return new class_630[]{field_3398, field_3394, field_3391};
    }
}
