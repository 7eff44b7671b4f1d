// Stand-in for Minecraft's ClientWorld (intermediary class_638): holds a client-side copy (same uuid) of each server entity.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    @Override
    public boolean method_8608() { return true; }

    @Override
    public MinecraftServer method_8503() { return null; }

    public Iterable<class_1297> method_18112() { return entities(); }

    /**
     * Mirrors the server world directly by uuid, where Minecraft's client learns of entities only
     * through network packets.
     */
    public void syncFrom(class_3218 serverWorld, class_746 localPlayer) {
        Map<UUID, class_1297> mine = new HashMap<>();
        for (class_1297 e : entities()) mine.put(e.method_5667(), e);
        Map<UUID, class_1297> theirs = new HashMap<>();
        for (class_1297 source : serverWorld.entities()) {
            theirs.put(source.method_5667(), source);
            class_1297 copy = mine.get(source.method_5667());
            if (copy == null) {
                copy = copyOf(source, localPlayer);
                entities().add(copy);
            }
            copy.method_5814(source.method_23317(), source.method_23318(), source.method_23321());
            copy.method_36456(source.method_36454());
            copy.method_36457(source.method_36455());
            copy.method_5665(source.method_5797());
            copy.method_5728(source.method_5624());
            if (copy instanceof class_1309 living && source instanceof class_1309 from) {
                living.method_6033(from.method_6032());
                living.field_6235 = from.field_6235;
                living.field_6283 = from.field_6283;
            }
        }
        entities().removeIf(e -> !theirs.containsKey(e.method_5667()));
    }

    private class_1297 copyOf(class_1297 source, class_746 localPlayer) {
        if (localPlayer != null && source.method_5667().equals(localPlayer.method_5667())) return localPlayer;
        if (source instanceof class_1657 player) return new class_745(this, player.method_7334());
        class_1297 copy = source instanceof class_1542 item
                ? new class_1542(this, 0, 0, 0, item.method_6983().method_7972())
                : source.method_5864().method_5883(this);
        copy.method_5826(source.method_5667());
        return copy;
    }
}
