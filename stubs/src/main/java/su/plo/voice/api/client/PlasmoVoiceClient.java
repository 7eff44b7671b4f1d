// Stand-in for Plasmo Voice's PlasmoVoiceClient.
package su.plo.voice.api.client;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.api.client.audio.capture.ClientAudioCapture;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.client.VoiceClientStandIn;

public interface PlasmoVoiceClient {
    static AddonsLoader getAddonsLoader() {
        return VoiceClientStandIn.INSTANCE.addonsLoader();
    }

    ClientAudioCapture getAudioCapture();

    EventBus getEventBus();

    ClientActivationManager getActivationManager();
}
