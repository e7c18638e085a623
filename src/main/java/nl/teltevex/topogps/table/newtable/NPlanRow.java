package nl.teltevex.topogps.table.newtable;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;

/**
 * A small map beside a button to plan a route to the shown place with the given transportation
 * method (its name is on the button).
 */
public class NPlanRow extends NBaseTableRow {

    private static final int MAP_HEIGHT_IN_POINTS = 150;

    private Activity parentActivity;

    public NPlanRow(Context context, TransportationMethod transportationMethod, long rowID) {
        super(context, R.layout.nrow_plan, rowID);
        getPlanButton().setText(context.getResources().getString(R.string.table_plan) + "\n"
                + transportationMethod.type.getName(context.getResources()));
    }

    public Button getPlanButton() {
        return getView().findViewById(R.id.nrow_plan_button);
    }

    /**
     * Puts the map view in the row's left half; a view attached elsewhere is taken from its
     * parent first.
     */
    public void setMapViewContainer(View mapViewContainer) {
        if (mapViewContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mapViewContainer.getParent()).removeView(mapViewContainer);
        }
        FrameLayout container = getView().findViewById(R.id.nrow_plan_map_container);
        container.removeAllViews();
        container.addView(mapViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pointsPixels.pixels(MAP_HEIGHT_IN_POINTS)));
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public void destroy() {
        parentActivity = null;
        ((FrameLayout) getView().findViewById(R.id.nrow_plan_map_container)).removeAllViews();
    }
}
