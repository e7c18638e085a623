package nl.teltevex.topogps.table.newtable;

import android.view.View;

/**
 * One row of an NTableRowActivity list. The row owns its view; the ID is handed to
 * onListItemClick.
 */
public interface NTableRow {
    View getView();

    long getID();

    /**
     * Whether a tap on the row is reported even when the adapter is not set to all enabled.
     */
    boolean isSelectable();
}
