// Stand-in for Minecraft's ChatMessageC2SPacket (intermediary class_2797).
package net.minecraft;

public record class_2797(String comp_945) {
}
