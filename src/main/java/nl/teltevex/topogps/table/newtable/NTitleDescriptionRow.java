/*
 * Shows a fixed title above a description text; the title is set once at construction, while
 * setDescription can replace the text below at any time.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title above a (multi-line) description.
 */
public class NTitleDescriptionRow extends NBaseTableRow {

    public NTitleDescriptionRow(Context context, String title, long rowID) {
        super(context, R.layout.nrow_title_description, rowID);
        ((TextView) getView().findViewById(R.id.nrow_title_description_title)).setText(title);
    }

    /**
     * Writes straight into the row's view, so the new text shows at once with no re-bind step.
     */
    public void setDescription(String description) {
        ((TextView) getView().findViewById(R.id.nrow_title_description_description)).setText(description);
    }
}
