// Stand-in for Minecraft's EntityRenderState (intermediary class_10017).
package net.minecraft;

public class class_10017 {
    public double field_53325;
    public double field_53326;
    public double field_53327;
    public class_243 field_53338;
}
