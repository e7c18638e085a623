/*
 * Holds the starting look of a MapViewManager, with the waypoint style fixed at construction and
 * the rest settable.
 */
package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.marker.PositionMarkerColor;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/** The look a MapViewManager starts with. */
public class InitialMapViewManagerStyle {
    public final WaypointStyleResolver waypointStyleResolver;
    /**
     * Has no default and stays null until a caller sets it, unlike mapStyle.
     */
    public PositionMarkerColor positionMarkerColor;
    public MapStyle mapStyle = MapStyle.NORMAL;

    public InitialMapViewManagerStyle(WaypointStyleResolver waypointStyleResolver) {
        this.waypointStyleResolver = waypointStyleResolver;
    }
}
