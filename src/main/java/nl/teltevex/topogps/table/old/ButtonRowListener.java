/*
 * Callback for button presses, given the row ID cast to int.
 */
package nl.teltevex.topogps.table.old;

public interface ButtonRowListener {
    void onButtonClick(int buttonID);
}
