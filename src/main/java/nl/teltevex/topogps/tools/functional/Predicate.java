package nl.teltevex.topogps.tools.functional;

/**
 * Tells whether a value matches.
 */
public interface Predicate<T> {
    boolean test(T t);
}
