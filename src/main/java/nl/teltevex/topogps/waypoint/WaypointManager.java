/*
 * Keeps the list of shown waypoints and one map marker for each one that has a map view and a
 * position. Adding, removing and reloading always change the list, the marker map and the
 * selection together, and they match entries by identity or by a positive LID. Markers are placed
 * with the map view's coordinate system, so willChangeBaseLayer must drop them before the base
 * layer changes, and didChangeBaseLayer rebuilds them afterwards. Taps and long presses search the
 * markers within a radius, and their results go to the listener.
 */
package nl.teltevex.topogps.waypoint;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapScrollView;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/**
 * The waypoints shown on a map view: one marker each, styled through the WaypointStyleResolver.
 * A tap near a waypoint selects it and tells the listener; a long press on the map asks the
 * listener to create a waypoint there.
 */
public class WaypointManager implements MapScrollView.TileViewLongPressListener {

    /** Tap radius in screen points. */
    private static final double TAP_RADIUS_IN_POINTS = 22;
    /**
     * Every waypoint marker gets this parent ID, and the waypoint's LID sits beside it in the
     * marker identifier.
     */
    private static final String MARKER_PARENT_ID = "wp";

    private final WaypointStyleResolver waypointStyleResolver;
    private final FList<Waypoint> waypoints = new FList<>();
    /**
     * Keyed by object identity, so each entry belongs to the exact Waypoint instance held in the
     * list. A separate copy with the same LID finds no marker here.
     */
    private final IdentityHashMap<Waypoint, Marker> waypointMarkers = new IdentityHashMap<>();
    private MapView mapView;
    private WaypointManagerListener listener;
    /**
     * Always an element of waypoints or null, because removeWaypoint clears it when that element
     * leaves the list.
     */
    private Waypoint selectedWaypoint;

    public WaypointManager(WaypointStyleResolver waypointStyleResolver) {
        this.waypointStyleResolver = waypointStyleResolver;
    }

    public WaypointStyleResolver getWaypointStyleResolver() {
        return waypointStyleResolver;
    }

    public void setListener(WaypointManagerListener listener) {
        this.listener = listener;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public FList<Waypoint> getWaypoints() {
        // Returns a copy, so callers can change the result without touching the shown list.
        return new FList<>(waypoints);
    }

    /** LIDs of the shown waypoints of one type (for the saved map state). */
    public FList<Integer> getLoadedWaypointLIDs(WaypointType waypointType) {
        FList<Integer> lids = new FList<>();
        for (Waypoint waypoint : waypoints) {
            if (waypoint.waypointType == waypointType) lids.add(waypoint.getLID());
        }
        return lids;
    }

    // ----- adding and removing

    /** Shows a waypoint once: a shown copy (same LID) gives way to it. With select it becomes the selected waypoint. */
    public void addWaypoint(Waypoint waypoint, boolean select, boolean runOnUIThread) {
        // Matches a shown copy first. Removing that copy also drops its marker, and drops the
        // selection if the copy was selected.
        if (waypoint == null) return;
        int index = indexOf(waypoint);
        if (index >= 0) removeWaypoint(waypoints.get(index), runOnUIThread);
        waypoints.add(waypoint);
        // When select is false, a replaced copy that had been selected is left unselected, because
        // removeWaypoint cleared the selection. reload keeps the selection by passing the old
        // state here.
        if (select) selectedWaypoint = waypoint;
        addMarker(waypoint, runOnUIThread);
    }

    public void addWaypoints(FList<Waypoint> newWaypoints, boolean runOnUIThread) {
        for (Waypoint waypoint : newWaypoints) addWaypoint(waypoint, false, runOnUIThread);
    }

    public void addWaypoints(java.util.List<Waypoint> newWaypoints, boolean runOnUIThread) {
        addWaypoints(new FList<>(newWaypoints), runOnUIThread);
    }

    public int getCount() {
        return waypoints.size();
    }

    /** Applies the markers' minimum scales to their views again (after adding many at once). */
    public void updateMarkerManagerMinimumScales() {
        if (mapView != null) mapView.getMarkerManager().updateMinimumScales();
    }

    public void removeWaypoint(Waypoint waypoint, boolean runOnUIThread) {
        int index = indexOf(waypoint);
        if (index < 0) return;
        // The stored element is removed, not the argument, because a match by LID can be a
        // different instance that owns the marker.
        Waypoint removed = waypoints.remove(index);
        if (removed == selectedWaypoint) selectedWaypoint = null;
        removeMarkerOf(removed, runOnUIThread);
    }

    public void removeAllWaypoints() {
        // Iterates over a copy, because removeWaypoint changes the list during the loop.
        for (Waypoint waypoint : new ArrayList<>(waypoints)) removeWaypoint(waypoint, false);
    }

    /** Replaces the shown copy of a waypoint (same LID) by this one, e.g. after an edit. */
    public void reload(Waypoint waypoint, boolean runOnUIThread) {
        int index = indexOf(waypoint);
        if (index < 0) return;
        // Checked before the removal, because removeWaypoint clears selectedWaypoint.
        boolean wasSelected = waypoints.get(index) == selectedWaypoint;
        removeWaypoint(waypoints.get(index), runOnUIThread);
        addWaypoint(waypoint, wasSelected, runOnUIThread);
    }

    private int indexOf(Waypoint waypoint) {
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint w = waypoints.get(i);
            // A LID of 0 or below only matches the same instance. For example, two unsaved
            // waypoints that both have LID 0 are both kept.
            if (w == waypoint || (waypoint.getLID() > 0 && w.getLID() == waypoint.getLID())) return i;
        }
        return -1;
    }

    // ----- markers

    private void addMarker(Waypoint waypoint, boolean runOnUIThread) {
        // With no map view or no position, the waypoint stays in the list without a marker, so
        // taps never find it until didChangeBaseLayer adds one.
        if (mapView == null || waypoint.getPositionWGS() == null) return;
        MarkerIdentifier identifier = new MarkerIdentifier(MarkerSource.UNKNOWN);
        identifier.parentID = MARKER_PARENT_ID;
        identifier.LID = waypoint.getLID();
        Marker marker = new Marker(identifier);
        // Projects the WGS position into the current map's xy. That is why a change of base layer
        // needs every marker rebuilt.
        marker.set_xy(mapView.getCoordinate().xyFromWGS(waypoint.getPositionWGS()));
        marker.setIcon(iconFor(waypoint));
        FList<Marker> list = new FList<>();
        list.add(marker);
        mapView.getMarkerManager().addMarkers(list, runOnUIThread, MarkerStackPosition.TOP);
        // Stored last, after the marker manager has the marker, so removeMarkerOf and waypointNear
        // only ever see markers that were handed to it.
        waypointMarkers.put(waypoint, marker);
    }

    private void removeMarkerOf(Waypoint waypoint, boolean runOnUIThread) {
        Marker marker = waypointMarkers.remove(waypoint);
        if (marker == null) return;
        // Removes by identity, so other markers at the same place or with the same LID stay on the
        // map.
        if (mapView != null) mapView.getMarkerManager().removeMarkers(m -> m == marker, runOnUIThread);
    }

    private MarkerIcon iconFor(Waypoint waypoint) {
        MarkerIcon icon = new MarkerIcon();
        // Falls back to the resolver's current style when the waypoint has no style ID or its ID
        // resolves to nothing.
        WaypointStyle style = waypoint.styleID != null ? waypointStyleResolver.getStyle(waypoint.styleID) : null;
        if (style == null) style = waypointStyleResolver.getCurrentStyle();
        WaypointIcon waypointIcon = style != null ? style.icon : null;
        // The ellipse is the default kind when there is no style icon, or when the icon type
        // cannot be resolved.
        icon.kind = new MarkerIconKind(MarkerIconType.ELLIPSE);
        if (waypointIcon != null) {
            try {
                // valueOf throws for a name that is not a MarkerIconType, and toUpperCase throws
                // on a null type. Both are RuntimeExceptions and leave the ellipse in place.
                icon.kind = new MarkerIconKind(MarkerIconType.valueOf(waypointIcon.type.toUpperCase(Locale.US)));
            } catch (RuntimeException e) {
                // unknown icon type: keep the ellipse
            }
            // The label, colours and size are applied even when the kind fell back to the ellipse.
            // Width and height both take the single size value.
            icon.kind.label = waypointIcon.inscription;
            icon.fillColor = waypointIcon.fillColor;
            icon.strokeColor = waypointIcon.strokeColor;
            icon.width = (float) waypointIcon.size;
            icon.height = (float) waypointIcon.size;
        }
        // Set outside the style branch, so the arrow direction is kept even when no style was
        // found.
        icon.direction = waypoint.arrowDirection;
        return icon;
    }

    public void willChangeBaseLayer() {
        if (mapView != null) {
            // Clears the markers but keeps the waypoints list, so didChangeBaseLayer can project
            // every waypoint again. If that call came without this one, the old markers would stay
            // in the marker manager.
            for (Marker marker : waypointMarkers.values()) mapView.getMarkerManager().removeMarkers(m -> m == marker, false);
        }
        waypointMarkers.clear();
    }

    public void didChangeBaseLayer() {
        for (Waypoint waypoint : waypoints) addMarker(waypoint, false);
    }

    // ----- taps

    /** Selects the waypoint nearest to the tap within the tap radius. */
    public boolean mapViewDidPressSingleTap(DBPoint xy, double scale, int level) {
        Waypoint waypoint = waypointNear(xy, scale);
        // A miss returns false and leaves the current selection as it was.
        if (waypoint == null) return false;
        selectedWaypoint = waypoint;
        if (listener != null) listener.waypointManagerDidPress(waypoint);
        return true;
    }

    private Waypoint waypointNear(DBPoint xy, double scale) {
        if (mapView == null) return null;
        // Converts the screen radius into xy units. For example, a pixel density of 2 and a scale
        // of 4 give 22 × 2 / 4 = 11 units.
        double radius = TAP_RADIUS_IN_POINTS * mapView.getPixelDensity() / scale;
        Waypoint best = null;
        double bestDistance = radius;
        for (Waypoint waypoint : waypoints) {
            Marker marker = waypointMarkers.get(waypoint);
            if (marker == null) continue;
            double d = Math.hypot(marker.get_xy().x - xy.x, marker.get_xy().y - xy.y);
            // Strictly less, so a marker exactly on the radius is not chosen. Among hits the
            // nearest one wins, and on equal distances the earlier one in the list wins.
            if (d < bestDistance) {
                bestDistance = d;
                best = waypoint;
            }
        }
        return best;
    }

    /** A long press on a waypoint reports that waypoint; elsewhere it asks for a new waypoint there. */
    @Override
    public boolean mapViewDidLongPress(DBPoint xy, double scale, int level) {
        // Without a listener or a map view the press is not handled and false is returned.
        if (listener == null || mapView == null) return false;
        Waypoint waypoint = waypointNear(xy, scale);
        if (waypoint != null) {
            Marker marker = waypointMarkers.get(waypoint);
            listener.waypointManagerDidPressLong(waypoint, marker == null ? null : marker.getIconView());
        } else {
            // Passes both the WGS position and the true position that the map view's coordinate
            // system derives from the press point.
            listener.waypointManagerDidCreateWaypoint(mapView.getCoordinate().wgsFromXY(xy), mapView.getCoordinate().truePositionFromXY(xy));
        }
        return true;
    }

    public void destroy() {
        // Removes the markers from the map before the map view reference is dropped. The waypoints
        // list itself is kept.
        willChangeBaseLayer();
        listener = null;
        mapView = null;
    }
}
