// Stand-in for Plasmo Voice's InputDevice.
package su.plo.voice.api.client.audio.device;

public interface InputDevice {
    String getName();

    int getSampleRate();
}
