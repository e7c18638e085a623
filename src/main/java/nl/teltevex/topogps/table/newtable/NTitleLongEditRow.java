package nl.teltevex.topogps.table.newtable;

import android.content.Context;

import nl.teltevex.topo.gps.R;

/**
 * Like NTitleEditRow, with a field that takes several lines.
 */
public class NTitleLongEditRow extends NTitleEditRow {

    public NTitleLongEditRow(Context context, String title, long rowID) {
        super(context, R.layout.nrow_title_long_edit, title, rowID);
    }
}
