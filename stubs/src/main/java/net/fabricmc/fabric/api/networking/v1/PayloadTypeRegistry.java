// Stand-in for Fabric API's PayloadTypeRegistry: the codecs a payload crosses the loopback connection with.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    /**
     * Returns nothing, while Fabric's register returns the payload type it built.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Payload already registered: " + id.id());
    }

    /**
     * The payload is encoded and decoded in memory, and any bytes left unread throw, so callers go
     * on with the decoded copy rather than the object passed in.
     */
    @SuppressWarnings("unchecked")
    <T extends class_8710> T transfer(T payload) {
        class_2960 id = payload.method_56479().id();
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + id);
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T read = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        return read;
    }
}
