package nl.teltevex.topogps.table.newtable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import nl.teltevex.topo.gps.R;

/**
 * A row that shows a view given later, such as a map, at a fixed height.
 */
public class NViewRow extends NBaseTableRow {

    public NViewRow(Context context, boolean isSelectable, long rowID) {
        super(context, R.layout.nrow_view, rowID);
        setSelectable(isSelectable);
    }

    /**
     * Puts the view in the row, full width and heightInPoints high (converted to pixels). A view
     * still attached elsewhere is taken from its parent first.
     */
    public void addView(View view, int heightInPoints) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout container = getView().findViewById(R.id.nrow_view_container);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pointsPixels.pixels(heightInPoints)));
    }
}
