package nl.teltevex.topogps.table.old;

/**
 * The look of a ButtonRow's button. TEXT is a borderless text button.
 */
public enum ButtonType {
    TEXT
}
