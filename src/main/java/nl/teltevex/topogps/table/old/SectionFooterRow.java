/*
 * Shows explanatory text below a group of rows; setDescription re-binds the kept view. All footers
 * share row ID -1, because they are never tapped.
 */
package nl.teltevex.topogps.table.old;

import android.view.View;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * Explanatory small text below a group of rows; not tappable.
 */
public class SectionFooterRow extends TableRow {
    private String description;

    public SectionFooterRow(String description) {
        super(R.layout.row_section_footer, -1);
        this.description = description;
    }

    public void setDescription(String description) {
        this.description = description;
        update();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void bind(View view) {
        ((TextView) view.findViewById(R.id.row_section_footer_text)).setText(description);
    }
}
