package nl.teltevex.topogps.tools.functional;

/**
 * Performs an action with a value.
 */
public interface Performer<T> {
    void perform(T t);
}
