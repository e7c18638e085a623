/*
 * Shows a fixed section title above a group of rows; it never takes taps and all headers share row
 * ID -1.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * The title above a group of rows; not tappable.
 */
public class SectionHeaderRow extends TableRow {
    private final String title;

    public SectionHeaderRow(String title) {
        super(R.layout.row_section_header, -1);
        this.title = title;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_section_header_title)).setText(title);
    }
}
