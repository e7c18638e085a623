package nl.teltevex.topogps.waypoint.details;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.CoordinateRows;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTitleDescriptionRow;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The text rows of the waypoint details: title with description, address, coordinates and the
 * number of photos.
 */
public class WaypointDetailsRows {
    private final Waypoint waypoint;
    private final MapViewManager mapViewManager;
    private CoordinateRows coordinateRows;

    public WaypointDetailsRows(Waypoint waypoint, MapViewManager mapViewManager) {
        this.waypoint = waypoint;
        this.mapViewManager = mapViewManager;
    }

    public FList<NTableRow> createRows(Context context) {
        FList<NTableRow> rows = new FList<>();
        NTitleDescriptionRow titleRow = new NTitleDescriptionRow(context, StringTools.isNullOrEmpty(waypoint.getTitle()) ? "-" : waypoint.getTitle(), 1);
        titleRow.setDescription(waypoint.getDescription());
        rows.add(titleRow);
        NTitleDescriptionRow addressRow = new NTitleDescriptionRow(context, context.getString(R.string.waypointDetails_address), 2);
        String address = waypoint.getFormattedAddressOnMultipleLines();
        if (address != null) {
            addressRow.setDescription(address);
            rows.add(addressRow);
        }
        if (!waypoint.isFolder() && WGSPoint.isValid(waypoint.getPositionWGS())) {
            coordinateRows = new CoordinateRows(context, mapViewManager, 3);
            coordinateRows.updatePosition(waypoint.getPositionWGS(), waypoint.getTruePosition());
            rows.add(coordinateRows.getRow());
        }
        int photos = waypoint.getImageItems() == null ? 0 : waypoint.getImageItems().size();
        if (photos > 0) {
            NTitleDescriptionRow photoRow = new NTitleDescriptionRow(context, context.getString(R.string.camera_waypoint_photos), 4);
            photoRow.setDescription(String.valueOf(photos));
            rows.add(photoRow);
        }
        return rows;
    }

    public void updateCoordinateRows() {
        if (coordinateRows != null) {
            coordinateRows.update();
        }
    }
}
