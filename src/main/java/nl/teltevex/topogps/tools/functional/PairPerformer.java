package nl.teltevex.topogps.tools.functional;

/**
 * Performs an action with two values.
 */
public interface PairPerformer<A, B> {
    void perform(A a, B b);
}
