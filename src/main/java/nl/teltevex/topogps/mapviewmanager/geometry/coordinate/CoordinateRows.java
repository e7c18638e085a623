package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleDescriptionRow;
import nl.teltevex.topogps.tools.FPair;

/**
 * One row listing a position in every coordinate system the user allows ("key: value" per line),
 * for the map and grid shown by the given map view manager.
 */
public class CoordinateRows {
    private final MapViewManager mapViewManager;
    private final NTitleDescriptionRow row;
    private DBPoint positionWGS;
    private GPoint truePosition;

    public CoordinateRows(Context context, MapViewManager mapViewManager, long rowID) {
        this.mapViewManager = mapViewManager;
        this.row = new NTitleDescriptionRow(context, context.getString(R.string.general_Coordinates), rowID);
    }

    public NTableRow getRow() {
        return row;
    }

    public void updatePosition(DBPoint positionWGS, GPoint truePosition) {
        this.positionWGS = positionWGS;
        this.truePosition = truePosition;
        update();
    }

    /** Shows the last position again, e.g. after the allowed coordinate systems changed. */
    public void update() {
        if (positionWGS == null) {
            return;
        }
        StringBuilder description = new StringBuilder();
        for (FPair<String, String> pair : DisplayCoordinates.getInstance().coordinateDescriptions(positionWGS, truePosition,
                mapViewManager.getBaseLayerManager().getBaseLayerMapID(),
                mapViewManager.getBaseLayerManager().getMapView().getGridLayerGridID())) {
            if (description.length() > 0) {
                description.append('\n');
            }
            description.append(pair.first).append(": ").append(pair.second);
        }
        row.setDescription(description.toString());
    }
}
