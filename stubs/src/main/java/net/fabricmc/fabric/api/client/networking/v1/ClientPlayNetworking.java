// Stand-in for Fabric API's ClientPlayNetworking: payloads to the server player this client is joined as.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        return client != null && client.method_1562() != null && ServerPlayNetworking.hasReceiver(id);
    }

    public static void send(class_8710 payload) {
        // Fabric throws only when not in a game, but this also throws when the server has no
        // receiver, and the payload then goes to the server in the same call.
        if (!canSend(payload.method_56479())) throw new IllegalStateException("Cannot send " + payload.method_56479().id() + ": not connected or no server receiver");
        ServerPlayNetworking.receive(class_310.method_1551().method_1562().serverPlayer(), payload);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) handler.receive(payload, new Context(client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {
        public class_746 player() { return client.field_1724; }
    }
}
