// Stand-in for Plasmo Voice's ClientActivationManager.
package su.plo.voice.api.client.audio.capture;

public interface ClientActivationManager {
    boolean isActive();
}
