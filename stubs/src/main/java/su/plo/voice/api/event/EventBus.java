// Stand-in for Plasmo Voice's EventBus.
package su.plo.voice.api.event;

public interface EventBus {
    <E> void register(Object addon, Class<E> eventClass, EventPriority priority, EventHandler<E> handler);
}
