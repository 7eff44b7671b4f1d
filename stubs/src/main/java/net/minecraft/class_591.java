// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591).
package net.minecraft;

public class class_591 extends class_572<class_10055> {
    public final boolean slim;

    public class_591(class_630 root, boolean slim) {
        super(root);
        this.slim = slim;
    }
}
