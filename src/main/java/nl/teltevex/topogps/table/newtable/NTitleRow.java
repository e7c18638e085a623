package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;

/**
 * A title, with a check mark on the right when the row is checkable and checked. It is selectable.
 */
public class NTitleRow extends NBaseTableRow {

    public NTitleRow(Context context, String title, boolean checkable, boolean checked, long rowID) {
        super(context, R.layout.nrow_title, rowID);
        setSelectable(true);
        ((TextView) getView().findViewById(R.id.nrow_title_title)).setText(title);
        ((ImageView) getView().findViewById(R.id.nrow_title_check)).setVisibility(checkable && checked ? View.VISIBLE : View.INVISIBLE);
    }
}
