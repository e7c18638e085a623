/*
 * Draws every line of the current DrawingState as one red RoutePath on the map view's path layer,
 * turning each line's points from its own projection into WGS84. setDrawingState and
 * didChangeBaseLayer rebuild the path. willChangeBaseLayer takes it away first, so a base-layer
 * change is bracketed by those two calls.
 */
package nl.teltevex.topogps.mapviewmanager.drawing;

import android.graphics.Color;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.RoutePath;

/**
 * Shows a DrawingState (lines drawn on the map, each in its own projection) as the drawing path of
 * the map view's path layer, and moves it along when the base layer changes.
 */
public class DrawingManager {

    private MapView mapView;
    private DrawingState drawingState = new DrawingState();

    /**
     * Attaching a map view draws nothing by itself; a state set earlier appears only at the next
     * setDrawingState or didChangeBaseLayer.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setDrawingState(DrawingState drawingState) {
        // Null becomes an empty state, so updatePath can read linestrings and clears the path.
        this.drawingState = drawingState == null ? new DrawingState() : drawingState;
        updatePath();
    }

    public void willChangeBaseLayer() {
        if (mapView != null) mapView.getPathLayer().setDrawingPath(null);
    }

    public void didChangeBaseLayer() {
        updatePath();
    }

    private void updatePath() {
        if (mapView == null) return;
        if (drawingState.linestrings.isEmpty()) {
            mapView.getPathLayer().setDrawingPath(null);
            return;
        }
        // The path is built against the map and pixel density current at this moment, which is why
        // it must be rebuilt after the base layer changes.
        RoutePath path = new RoutePath(mapView.getMap(), mapView.getPixelDensity(), false, false,
                FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES, null, null);
        path.setColor(Color.RED);
        for (LineString lineString : drawingState.linestrings) {
            ProjectionBase projection = ProjectionSelector.getProjection(lineString.getProjectionID());
            path.startPath(0);
            for (DBPoint point : lineString.getPoints()) path.addPointToPath(projection.wgs84FromRD(point));
            // A closed ring repeats its first point at the end to draw the closing segment; an
            // empty ring adds nothing.
            if (lineString.isClosed() && !lineString.getPoints().isEmpty()) {
                path.addPointToPath(projection.wgs84FromRD(lineString.getPoints().get(0)));
            }
            path.finishPath();
        }
        mapView.getPathLayer().setDrawingPath(path);
    }
}
