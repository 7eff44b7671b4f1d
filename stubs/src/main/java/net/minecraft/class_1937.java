// Stand-in for Minecraft's World (intermediary class_1937): its entities and players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public List<class_1297> entities() { return entities; }

    public abstract boolean method_8608();

    public abstract MinecraftServer method_8503();

    public List<class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) players.add(p);
        return players;
    }

    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 closest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1657 player : method_18456()) {
            if (player == entity || !player.method_5805()) continue;
            double d = player.method_5858(entity);
            if (d < best) {
                best = d;
                closest = player;
            }
        }
        return closest;
    }
}
