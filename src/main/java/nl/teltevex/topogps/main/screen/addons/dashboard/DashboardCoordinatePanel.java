/*
 * Shows a single cell whose title names the selected coordinate system and whose value is the
 * position written in that system. Each update reads the grid ID afresh from the base layer
 * manager's map view and passes it to DisplayCoordinates. DisplayCoordinates also reports how many
 * systems are available for that grid. Changing either the index or the position rewrites the
 * cell.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;

/**
 * The coordinate panel: shows one position in one of the displayable coordinate systems. A tap
 * moves on to the next system; the index wraps around.
 */
public class DashboardCoordinatePanel extends DashboardPanel {

    private final DisplayCoordinates displayCoordinates;
    private BaseLayerManager baseLayerManager = null;
    private FragmentActivity parentActivity = null;
    private int coordinateIndex = 0;
    private DBPoint positionWGS = null;
    private GPoint truePoint = null;

    public DashboardCoordinatePanel(Context context, Modus modus, DisplayCoordinates displayCoordinates) {
        // A single empty title creates exactly one cell, index 0, which update writes to.
        super(context, modus, "");
        this.displayCoordinates = displayCoordinates;
        setOnClickListener(v -> {
            setCoordinateIndex(coordinateIndex + 1);
        });
    }

    public void setBaseLayerManager(BaseLayerManager baseLayerManager) {
        this.baseLayerManager = baseLayerManager;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public int getCoordinateIndex() {
        return coordinateIndex;
    }

    /**
     * Indexes beyond the last system wrap to the first; a negative one becomes 0.
     */
    public void setCoordinateIndex(int index) {
        // The count is at least 1, so the modulo never divides by zero. With 3 systems, index 3
        // becomes 0 and index 4 becomes 1.
        int count = Math.max(1, displayCoordinates.getDisplayableCoordinateCount(getGridID()));
        coordinateIndex = index < 0 ? 0 : index % count;
        update();
    }

    public void setPosition(DBPoint positionWGS, GPoint truePoint) {
        this.positionWGS = positionWGS;
        this.truePoint = truePoint;
        update();
    }

    private GridID getGridID() {
        // Without a manager or a map view the grid ID is null, and DisplayCoordinates then
        // receives null.
        if (baseLayerManager == null || baseLayerManager.getMapView() == null) {
            return null;
        }
        return baseLayerManager.getMapView().getGridLayerGridID();
    }

    private void update() {
        GridID gridID = getGridID();
        String title = displayCoordinates.shortDescription(coordinateIndex, gridID);
        setTitle(0, title == null ? "" : title);
        // Without a position the title still follows the index, but the value shows a dash.
        if (positionWGS == null) {
            setValue(0, null);
            return;
        }
        setValue(0, displayCoordinates.coordinateString(positionWGS, truePoint, gridID, coordinateIndex));
    }
}
