// Stand-in for ProxLib: a packet sent reaches the handlers for its identifier, with the sending player as the sender.
package me.enderkill98.proxlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1657;
import net.minecraft.class_310;

public final class ProxLib {
    private static final Map<ProxPacketIdentifier, List<PacketHandler>> HANDLERS = new HashMap<>();

    private ProxLib() {
    }

    public static void addHandlerFor(ProxPacketIdentifier id, PacketHandler handler) {
        HANDLERS.computeIfAbsent(id, k -> new ArrayList<>()).add(handler);
    }

    public static void sendPacket(class_310 client, ProxPacketIdentifier id, byte[] data) {
        for (PacketHandler handler : HANDLERS.getOrDefault(id, List.of())) {
            handler.handle(client.field_1724, id, data.clone());
        }
    }

    @FunctionalInterface
    public interface PacketHandler {
        void handle(class_1657 sender, ProxPacketIdentifier id, byte[] data);
    }
}
