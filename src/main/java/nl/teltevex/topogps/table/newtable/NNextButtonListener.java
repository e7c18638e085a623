package nl.teltevex.topogps.table.newtable;

/**
 * Told when the user presses the keyboard's Next or Done key in a row's input field.
 */
public interface NNextButtonListener {
    void didTapNextButton(NTableRow row);
}
