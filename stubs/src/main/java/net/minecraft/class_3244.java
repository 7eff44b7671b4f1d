// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): receives a player's chat and shows it to everyone.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    private final MinecraftServer server;
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    /**
     * Broadcasts at once, without the signature, length and spam checks of Minecraft's handler.
     */
    public void method_12048(class_2797 packet) {
        class_7471 message = new class_7471(class_2561.method_43470(packet.comp_945()));
        class_310 client = class_310.method_1551();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (client != null && client.method_1562() != null && client.method_1562().serverPlayer() == player) {
                client.method_44714().method_45748(message, field_14140.method_7334(), new class_2556.class_7602());
            } else {
                player.receivedMessages.add("<" + field_14140.method_7334().name() + "> " + packet.comp_945());
            }
        }
    }
}
