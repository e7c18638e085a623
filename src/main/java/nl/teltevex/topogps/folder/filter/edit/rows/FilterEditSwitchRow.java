/*
 * A table row made of a title and an on/off switch, set to the given checked state when it is
 * built.
 */
package nl.teltevex.topogps.folder.filter.edit.rows;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.newtable.NBaseTableRow;

/**
 * A title with an on/off switch.
 */
public class FilterEditSwitchRow extends NBaseTableRow {

    public FilterEditSwitchRow(Context context, String title, boolean checked, long rowID) {
        super(context, R.layout.nrow_filter_switch, rowID);
        ((TextView) getView().findViewById(R.id.nrow_filter_switch_title)).setText(title);
        getSwitch().setChecked(checked);
    }

    public CompoundButton getSwitch() {
        // The switch is looked up in the row's view on each call, and the checked state is read
        // through this method.
        return getView().findViewById(R.id.nrow_filter_switch_switch);
    }
}
