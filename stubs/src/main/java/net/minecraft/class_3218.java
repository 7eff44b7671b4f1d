// Stand-in for Minecraft's ServerWorld (intermediary class_3218).
package net.minecraft;

import java.util.ArrayList;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean method_8608() { return false; }

    @Override
    public MinecraftServer method_8503() { return server; }

    /**
     * Always succeeds, even for an entity already added, whereas Minecraft refuses a duplicate
     * uuid.
     */
    public boolean method_8649(class_1297 entity) {
        entities().add(entity);
        return true;
    }

    public void tick() {
        for (class_1297 entity : new ArrayList<>(entities())) {
            if (!entity.method_31481()) entity.method_5773();
        }
    }
}
