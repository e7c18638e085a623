/*
 * Inflates the filter spinner layout, sets its title and fills the spinner with the given choices
 * using Android's standard spinner item and drop-down layouts. It then selects the initial
 * position, which must be an index into choices.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.newtable.NBaseTableRow;

/**
 * A title with a spinner of choices.
 */
public class FilterEditSpinnerRow extends NBaseTableRow {

    public FilterEditSpinnerRow(Context context, String title, List<String> choices, int selection, long rowID) {
        super(context, R.layout.nrow_filter_spinner, rowID);
        ((TextView) getView().findViewById(R.id.nrow_filter_spinner_title)).setText(title);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getSpinner().setAdapter(adapter);
        getSpinner().setSelection(selection);
    }

    public Spinner getSpinner() {
        // The spinner is looked up in the row's view on every call rather than stored. Sections
        // read the current selection through this method.
        return getView().findViewById(R.id.nrow_filter_spinner_spinner);
    }
}
