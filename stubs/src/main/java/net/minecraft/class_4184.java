// Stand-in for Minecraft's Camera (intermediary class_4184).
package net.minecraft;

public class class_4184 {
    public float yaw;
    public float pitch;

    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }
}
