// Stand-in for Minecraft's RenderLayer (intermediary class_1921): the texture it draws with.
package net.minecraft;

public record class_1921(String name, class_2960 texture) {
}
