/*
 * Names the two sort directions, ascending and descending.
 */
package nl.teltevex.topogps.tools;

public enum Ordering {
    ASCENDING,
    DESCENDING
}
