// Stand-in for Plasmo Voice's ClientAudioCapture.
package su.plo.voice.api.client.audio.capture;

import su.plo.voice.api.client.audio.device.InputDevice;

public interface ClientAudioCapture {
    InputDevice getDevice();
}
