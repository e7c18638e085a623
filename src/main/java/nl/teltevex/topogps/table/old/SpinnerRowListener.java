/*
 * Callback from SpinnerRow with the new position and item ID.
 */
package nl.teltevex.topogps.table.old;

public interface SpinnerRowListener {
    void didSelectSpinnerItemPosition(int position, long id);
}
