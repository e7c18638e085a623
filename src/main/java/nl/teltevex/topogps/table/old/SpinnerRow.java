/*
 * Shows a spinner over an adapter supplied by the caller, starting at a given position.
 * selectedIndex holds the last known position, so the listener hears only a position that differs
 * from it; a re-report of the same position is dropped. The row ID is always -1, so the listener
 * gets the adapter's item ID, not a row ID.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import nl.teltevex.topo.gps.R;

/**
 * A spinner over the given adapter. A selection other than the current one tells the listener
 * the position and the item ID.
 */
public class SpinnerRow extends TableRow {
    private final ArrayAdapter<?> spinnerAdapter;
    private int selectedIndex;
    private final SpinnerRowListener listener;

    public SpinnerRow(ArrayAdapter<?> spinnerAdapter, int initialItemIndex, SpinnerRowListener listener) {
        this(R.layout.row_spinner, spinnerAdapter, initialItemIndex, listener);
    }

    /**
     * Package-private so that a caller in this package can give another layout holding the same
     * spinner view ID.
     */
    SpinnerRow(int layoutResourceID, ArrayAdapter<?> spinnerAdapter, int initialItemIndex, SpinnerRowListener listener) {
        super(layoutResourceID, -1);
        this.spinnerAdapter = spinnerAdapter;
        this.selectedIndex = initialItemIndex;
        this.listener = listener;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        Spinner spinner = view.findViewById(R.id.row_spinner_spinner);
        // Removing any listener before setAdapter and setSelection keeps those calls from reaching
        // the row's listener through a handler already attached.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(spinnerAdapter);
        // False skips the selection animation.
        spinner.setSelection(selectedIndex, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // The spinner also reports its first layout; only real changes go on.
                if (position == selectedIndex) {
                    return;
                }
                // Stored before the callback, so the same position reported again is ignored.
                selectedIndex = position;
                if (listener != null) {
                    listener.didSelectSpinnerItemPosition(position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
