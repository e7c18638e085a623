package nl.teltevex.topogps.tools.functional;

/**
 * Maps a value of type A to a value of type B.
 */
public interface Mapper<A, B> {
    B map(A a);
}
