package nl.teltevex.topogps.tools;

/**
 * An immutable pair of two values.
 */
public class FPair<A, B> {
    public final A first;
    public final B second;

    public FPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
