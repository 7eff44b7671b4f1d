// Stand-in for Minecraft's MessageType (intermediary class_2556).
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    // Stand-in for MessageType.Parameters.
    public static class class_7602 {
    }
}
