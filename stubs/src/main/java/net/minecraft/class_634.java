// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's connection to its server player.
package net.minecraft;

public record class_634(class_3222 serverPlayer) {
}
