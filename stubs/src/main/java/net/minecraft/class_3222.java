// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): keeps what is sent to a player without a client.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987;
    public final List<class_8710> receivedPayloads = new ArrayList<>();
    public final List<String> receivedMessages = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13987 = new class_3244(server, this);
    }

    public MinecraftServer method_5682() { return server; }

    /**
     * Hands the message straight to this process's chat when its client plays this player, or
     * stores the text, instead of sending a packet.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        class_310 client = class_310.method_1551();
        if (client != null && client.method_1562() != null && client.method_1562().serverPlayer() == this) {
            client.method_44714().method_44736(message, overlay);
        } else {
            receivedMessages.add(message.getString());
        }
    }
}
