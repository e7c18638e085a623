/*
 * Callback that receives the long ID of a pressed about button.
 */
package nl.teltevex.topogps.table.old;

public interface OnAboutClickListener {
    void didClickOnAboutButtonWithID(long buttonID);
}
