// Stand-in for Plasmo Voice's EventPriority.
package su.plo.voice.api.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
