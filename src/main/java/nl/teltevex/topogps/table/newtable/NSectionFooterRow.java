/*
 * Explanatory text under a group of rows, inflated from its own layout.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * Explanatory small text below a group of rows.
 */
public class NSectionFooterRow extends NBaseTableRow {

    public NSectionFooterRow(Context context, String text, long rowID) {
        // The text is set once here; the row keeps no setter to change it.
        super(context, R.layout.nrow_section_footer, rowID);
        ((TextView) getView().findViewById(R.id.nrow_section_footer_text)).setText(text);
    }
}
