/*
 * Receives the taps on the two buttons that CancelOkActionBar sets up.
 */
package nl.teltevex.topogps.misc;

public interface CancelOkActionBarListener {
    void didPressCancel();

    void didPressOk();
}
