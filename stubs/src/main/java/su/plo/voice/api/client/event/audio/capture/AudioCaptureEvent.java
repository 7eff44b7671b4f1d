// Stand-in for Plasmo Voice's AudioCaptureEvent.
package su.plo.voice.api.client.event.audio.capture;

import su.plo.voice.api.client.audio.capture.ClientAudioCapture;

public class AudioCaptureEvent {
    private final ClientAudioCapture capture;
    private final short[] samples;

    public AudioCaptureEvent(ClientAudioCapture capture, short[] samples) {
        this.capture = capture;
        this.samples = samples;
    }

    public ClientAudioCapture getCapture() { return capture; }
    public short[] getSamples() { return samples; }
}
