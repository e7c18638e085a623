/*
 * Shows a key beside a value, inflated from its layout; the key text view lets NKeyRow give
 * several rows' keys one width.
 */
package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A key on the left and its value beside it.
 */
public class NKeyValueRow extends NBaseTableRow implements NKeyRow {

    public NKeyValueRow(Context context, String key, String value, long rowID) {
        super(context, R.layout.nrow_key_value, rowID);
        getKeyTextView().setText(key);
        setValue(value);
    }

    @Override
    public TextView getKeyTextView() {
        // The view is looked up on every call instead of being kept in a field.
        return getView().findViewById(R.id.nrow_key_value_key);
    }

    /**
     * This can be called again later to replace the shown value.
     */
    public void setValue(String value) {
        ((TextView) getView().findViewById(R.id.nrow_key_value_value)).setText(value);
    }
}
