/*
 * Adds a title to SpinnerRow. The parent receives the layout, adapter, initial index and listener,
 * and binds the spinner. This class then fills the title view of the same layout.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;

/**
 * A title with a spinner to its right.
 */
public class TitleSpinnerRow extends SpinnerRow {
    private final String title;

    public TitleSpinnerRow(DisplayProperties displayProperties, String title, ArrayAdapter<?> spinnerAdapter, int initialItemIndex, SpinnerRowListener listener) {
        super(R.layout.row_title_spinner, spinnerAdapter, initialItemIndex, listener);
        this.title = title;
    }

    @Override
    protected void bind(View view) {
        super.bind(view);
        ((TextView) view.findViewById(R.id.row_title_spinner_title)).setText(title);
    }
}
