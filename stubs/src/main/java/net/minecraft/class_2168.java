// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): feedback and errors reach the player.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * broadcastToOps is ignored, whereas Minecraft can also copy feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { show(feedback.get()); }

    /**
     * Errors show uncoloured, whereas Minecraft tints them red.
     */
    public void method_9213(class_2561 message) { show(message); }

    private void show(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else System.out.println(message.getString());
    }
}
