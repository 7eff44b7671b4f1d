// Stand-in for the Plasmo Voice client mod: one client whose captured frames reach addon event handlers.
package su.plo.voice.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.api.client.audio.capture.ClientAudioCapture;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureEvent;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.event.EventHandler;
import su.plo.voice.api.event.EventPriority;

public final class VoiceClientStandIn implements PlasmoVoiceClient {
    public static final VoiceClientStandIn INSTANCE = new VoiceClientStandIn();

    private final AddonsLoader addonsLoader = new AddonsLoader(this);
    private final Bus eventBus = new Bus();
    /**
     * This always reports one fixed device, where the mod reports the input device that is
     * actually opened.
     */
    private final Capture audioCapture = new Capture(new Device("Default microphone", 48000));
    private final Activation activationManager = new Activation();

    private VoiceClientStandIn() {
    }

    public static void capture(short[] frame) {
        INSTANCE.activationManager.update(frame);
        INSTANCE.eventBus.post(new AudioCaptureEvent(INSTANCE.audioCapture, frame));
    }

    public static void reset() {
        INSTANCE.addonsLoader.clear();
        INSTANCE.eventBus.clear();
        INSTANCE.activationManager.active = false;
    }

    public AddonsLoader addonsLoader() { return addonsLoader; }

    @Override
    public ClientAudioCapture getAudioCapture() { return audioCapture; }

    @Override
    public EventBus getEventBus() { return eventBus; }

    @Override
    public ClientActivationManager getActivationManager() { return activationManager; }

    public record Device(String getName, int getSampleRate) implements InputDevice {
    }

    public record Capture(InputDevice getDevice) implements ClientAudioCapture {
    }

    public static final class Activation implements ClientActivationManager {
        private volatile boolean active;

        /**
         * Any nonzero sample counts as voice here, with no threshold or key, while the mod decides
         * activation through its voice and push-to-talk settings.
         */
        void update(short[] frame) {
            boolean voice = false;
            for (short sample : frame) voice |= sample != 0;
            active = voice;
        }

        @Override
        public boolean isActive() { return active; }
    }

    public static final class Bus implements EventBus {
        private record Registration(Object addon, Class<?> eventClass, EventPriority priority, EventHandler<Object> handler) {
        }

        private final List<Registration> registrations = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <E> void register(Object addon, Class<E> eventClass, EventPriority priority, EventHandler<E> handler) {
            int at = 0;
            while (at < registrations.size() && registrations.get(at).priority().compareTo(priority) <= 0) at++;
            registrations.add(at, new Registration(addon, eventClass, priority, (EventHandler<Object>) handler));
        }

        public void post(Object event) {
            for (Registration r : registrations) {
                if (r.eventClass().isInstance(event)) r.handler().execute(event);
            }
        }

        void clear() {
            registrations.clear();
        }
    }
}
