/*
 * Receives which button of a CancelOkDialog was pressed, with its dialog ID.
 */
package nl.teltevex.topogps.dialog;

public interface CancelOkDialogListener {
    void didPressOk(int dialogID);

    void didPressCancel(int dialogID);
}
