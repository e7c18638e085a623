/*
 * Turns a typed bearing and distance into one result place. createView builds the label and the
 * two fields, and its button calls show. show takes the start point from getFromWGS, parses both
 * fields and hands them to destination. A null point at any step puts the no-results text in the
 * label instead. A found point becomes a single waypoint passed to the activity with
 * saveAsWaypoint false.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Finds the place at a compass bearing (degrees from north, clockwise) and distance (km) from a
 * starting point: the app's chosen "from" item, else the centre of the map.
 */
public class PositionSearchCompassDirectionTab extends PositionSearchTab {

    /**
     * Radius of the sphere in km. Dividing a distance by it gives the angle the distance spans at
     * the centre, in radians, so 111.19 km is about 0.01745 rad, one degree.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private EditText bearingText;
    private EditText distanceText;
    /**
     * Shows the start point's name, and after a failed search the no-results text.
     */
    private TextView fromText;

    public PositionSearchCompassDirectionTab(BasePositionSearchActivity activity, DisplayProperties displayProperties, Bundle savedInstanceState) {
        super(activity, displayProperties);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.positionSearch_tabCompassDirection);
    }

    @Override
    protected View createView() {
        LinearLayout layout = verticalLayout();
        fromText = new TextView(activity);
        PositionSearchResultItem from = getFromItem();
        fromText.setText(from != null ? from.getTitle() : activity.getString(R.string.general_CurrentPartMap));
        layout.addView(fromText);
        bearingText = editText(R.string.positionSearch_bearing, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        distanceText = editText(R.string.positionSearch_distance, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(bearingText);
        layout.addView(distanceText);
        layout.addView(button(R.string.positionSearch_show, v -> show()));
        return layout;
    }

    private PositionSearchResultItem getFromItem() {
        PositionSearchResultItem item = TopoGPSApp.getInstance(activity).getCompasDirectionFromItem();
        // An item without a waypoint counts as no item, which getFromWGS relies on when it reads
        // the waypoint's position.
        return item != null && item.getWaypoint() != null ? item : null;
    }

    private DBPoint getFromWGS() {
        PositionSearchResultItem item = getFromItem();
        if (item != null) return item.getWaypoint().getPositionWGS();
        MapViewManager mapViewManager = TopoGPSApp.getInstance(activity).getMapViewManager();
        // With no map manager there is no start point, and show then reports no results.
        return mapViewManager == null ? null : mapViewManager.getBaseLayerManager().getMapView().getWGSCenter();
    }

    private void show() {
        DBPoint from = getFromWGS();
        DBPoint to;
        try {
            // A comma is turned into a point so that a decimal comma such as 2,5 parses as 2.5. An
            // empty or otherwise unreadable field throws and ends as no results.
            to = destination(from, Double.parseDouble(bearingText.getText().toString().replace(',', '.')),
                    Double.parseDouble(distanceText.getText().toString().replace(',', '.')));
        } catch (NumberFormatException e) {
            to = null;
        }
        if (to == null) {
            fromText.setText(R.string.positionSearch_noResults);
            return;
        }
        FList<PositionSearchResultItem> items = new FList<>();
        // The title repeats the text as typed, for example 45° 2,5 km.
        items.add(new PositionSearchResultItem(new Waypoint(to, bearingText.getText() + "° " + distanceText.getText() + " km")));
        activity.didSelectResults(items, false);
    }

    /** The point at the bearing and distance from a WGS84 point (x = lat, y = lon), on a sphere. */
    public static DBPoint destination(DBPoint from, double bearingDegrees, double distanceKM) {
        if (from == null || distanceKM < 0 || Double.isNaN(bearingDegrees) || Double.isInfinite(bearingDegrees)) return null;
        double angle = distanceKM / EARTH_RADIUS_KM;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(from.x);
        double lon1 = Math.toRadians(from.y);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing));
        // From (0, 0) at bearing 90 and 111.19 km, angle is about 0.01745 rad. lat2 = asin(0) = 0,
        // and lon2 = atan2(sin angle, cos angle) = angle, so the result is (0, 1).
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        // Brings the longitude back into [-180, 180): a raw 190° gives (730 % 360) − 180 = −170°.
        double lon = (Math.toDegrees(lon2) + 540) % 360 - 180;
        return new DBPoint(Math.toDegrees(lat2), lon);
    }
}
