/*
 * Callback with no arguments, told that some input has changed.
 */
package nl.teltevex.topogps.table.newtable;

public interface NInputChangedListener {
    void didChangeInput();
}
