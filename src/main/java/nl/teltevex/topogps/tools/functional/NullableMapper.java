package nl.teltevex.topogps.tools.functional;

/**
 * Maps a value of type A to a value of type B, or to null when there is none.
 */
public interface NullableMapper<A, B> {
    B map(A a);
}
