package nl.teltevex.topogps.route.routeimport;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;

/** Where a route lies before its tracks are loaded: its WGS bounds and start and finish points. */
public class TopoRouteMetaData {
    public WGSBounds wgsBounds;
    public DBPoint wgsStart;
    public DBPoint wgsFinish;
}
