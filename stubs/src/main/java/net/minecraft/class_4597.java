// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597).
package net.minecraft;

public interface class_4597 {
    // Stand-in for VertexConsumerProvider.Immediate.
    class class_4598 implements class_4597 {
    }
}
