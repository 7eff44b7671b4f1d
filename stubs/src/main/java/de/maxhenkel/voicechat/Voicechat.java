// Stand-in for the Simple Voice Chat mod: loads plugins and delivers events to their listeners.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Voicechat {
    private record Listener(Class<? extends Event> type, Consumer<Event> onEvent) {
    }

    private record MicrophonePacketData(byte[] getOpusEncodedData) implements MicrophonePacket {
    }

    /**
     * This event gives only the packet; the mod's microphone packet event also gives the sender's
     * connection.
     */
    private record MicrophonePacketEventData(MicrophonePacket getPacket) implements MicrophonePacketEvent {
    }

    private static final VoicechatApi API = new VoicechatApi() {
    };
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final EventRegistration REGISTRATION = new EventRegistration() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
            LISTENERS.add(new Listener(eventClass, (Consumer<Event>) onEvent));
        }
    };

    private Voicechat() {
    }

    public static void load(VoicechatPlugin plugin) {
        plugin.initialize(API);
        plugin.registerEvents(REGISTRATION);
    }

    public static void microphonePacket(byte[] opusData) {
        post(new MicrophonePacketEventData(new MicrophonePacketData(opusData)));
    }

    private static void post(Event event) {
        for (Listener listener : LISTENERS) {
            if (listener.type().isInstance(event)) listener.onEvent().accept(event);
        }
    }

    public static void reset() {
        LISTENERS.clear();
    }
}
