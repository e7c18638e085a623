package nl.teltevex.topogps.location.record;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.paths.PathLayer;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * Draws the track being recorded as the record path of one map's path layer: one polyline per
 * recorded segment, the last one growing while recording. There is no record path while stopped.
 */
public class RecordPathManager {

    /** A tap this close to the path (in screen dp) hits it. */
    private static final double TAP_DISTANCE_DP = 20;

    private final PathLayer pathLayer;
    private final float pixelDensity;
    private final BaseMap map;
    private final FormatSystemOfMeasurement systemOfMeasurement;
    private RoutePath routePath = null;
    private int lineColor = 0xFFFF0000;
    private float lineWidth = 4;

    public RecordPathManager(PathLayer pathLayer, float pixelDensity, MapID mapID, FormatSystemOfMeasurement systemOfMeasurement) {
        this.pathLayer = pathLayer;
        this.pixelDensity = pixelDensity;
        this.map = MapSelector.getMapWithID(mapID);
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void recordingDidStart() {
        routePath = new RoutePath(map, pixelDensity, false, false, systemOfMeasurement, AngleFormat.DEGREES, null, null);
        routePath.setColor(lineColor);
        routePath.setLineWidth(lineWidth);
        pathLayer.setRecordPath(routePath);
    }

    public void recordingDidFinish() {
        routePath = null;
        pathLayer.setRecordPath(null);
    }

    public void startTrack() {
        if (routePath == null) return;
        routePath.startPath(0);
    }

    public void finishTrack() {
        if (routePath == null) return;
        routePath.finishPath();
    }

    /** Adds a WGS point to the segment being recorded. */
    public void addPoint(DBPoint positionWGS) {
        if (routePath == null) return;
        routePath.addPointToPath(positionWGS);
        pathLayer.postInvalidate();
    }

    /**
     * Redraws the path from the given tracks. While recording, the last track is the segment being
     * recorded and stays open for new points.
     */
    public void initialize(RouteTracks tracks, RecordingState state) {
        if (state == RecordingState.STOPPED) {
            recordingDidFinish();
            return;
        }
        recordingDidStart();
        int count = tracks.getTracks().size();
        for (int i = 0; i < count; i++) {
            RouteTrack track = tracks.getTracks().get(i);
            routePath.startPath(0);
            for (RouteItem item : track.getTrackPoints()) {
                routePath.addPointToPath(item.getPositionWGS());
            }
            if (i < count - 1 || state != RecordingState.RECORDING) {
                routePath.finishPath();
            }
        }
        pathLayer.postInvalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        if (routePath != null) {
            routePath.setColor(lineColor);
            pathLayer.postInvalidate();
        }
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        if (routePath != null) {
            routePath.setLineWidth(lineWidth);
            pathLayer.postInvalidate();
        }
    }

    /** xy in base-level map pixels; scale in screen pixels per map pixel. */
    public boolean mapViewDidPressSingleTap(DBPoint xy, double scale, int level) {
        if (routePath == null || scale <= 0) return false;
        return routePath.distanceTo(xy) * scale <= TAP_DISTANCE_DP * pixelDensity;
    }

    /** The recorded path's bounds in base-level map pixels, or null without a path. */
    public DBRect xyBoundingBox() {
        return routePath == null ? null : routePath.getBoundingBox();
    }
}
