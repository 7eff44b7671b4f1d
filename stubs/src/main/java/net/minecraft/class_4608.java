// Stand-in for Minecraft's OverlayTexture (intermediary class_4608).
package net.minecraft;

public final class class_4608 {
    private class_4608() {
    }

    public static int method_23625(int u, int v) { return u | v << 16; }
    public static int method_23210(float whiteOverlayProgress) { return (int) (whiteOverlayProgress * 15.0f); }
    public static int method_23212(boolean hurt) { return hurt ? 3 : 10; }
}
