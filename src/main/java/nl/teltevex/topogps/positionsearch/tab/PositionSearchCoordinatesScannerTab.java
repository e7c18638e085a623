package nl.teltevex.topogps.positionsearch.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;

/**
 * The tab for reading coordinates from the camera image. No text-recognition engine is part of
 * this build, so the tab tells the user to type the coordinates in the coordinates tab.
 */
public class PositionSearchCoordinatesScannerTab extends PositionSearchTab {

    private Activity parentActivity;

    public PositionSearchCoordinatesScannerTab(BasePositionSearchActivity activity, DisplayProperties displayProperties, Bundle savedInstanceState) {
        super(activity, displayProperties);
        this.parentActivity = activity;
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.positionSearch_tabScanCoordinates);
    }

    @Override
    protected View createView() {
        LinearLayout layout = verticalLayout();
        TextView message = new TextView(parentActivity);
        message.setText(R.string.positionSearch_scanUnavailable);
        layout.addView(message);
        return layout;
    }
}
