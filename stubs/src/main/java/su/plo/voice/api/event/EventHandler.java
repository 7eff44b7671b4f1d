// Stand-in for Plasmo Voice's EventHandler.
package su.plo.voice.api.event;

@FunctionalInterface
public interface EventHandler<E> {
    void execute(E event);
}
