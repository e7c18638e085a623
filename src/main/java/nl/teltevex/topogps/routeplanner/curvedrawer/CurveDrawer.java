package nl.teltevex.topogps.routeplanner.curvedrawer;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.mapview.MapScrollView;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A layer of the map on which a curve is edited through its points. Curve points are kept in
 * WGS84; while the drawer is active each shows as a marker (the selected one highlighted). A long
 * press near a curve point removes it, near the curve inserts a point along it, elsewhere adds a
 * point at the end. Subclasses draw the curve between the points and hear of every change.
 */
public abstract class CurveDrawer implements MapScrollView.TileViewLongPressListener {

    private static final String MARKER_PARENT_ID = "curvedrawer";
    /** The press distance on screen, in points, that counts as touching a point or the curve. */
    private static final double MIN_PRESS_DISTANCE_IN_POINTS = 22;

    protected MapView mapView = null;
    private final FList<CurvePoint> curvePoints = new FList<>();
    private final FList<Marker> markers = new FList<>();
    private int selectedCurvePointIndex = -1;
    private boolean active = false;

    protected CurveDrawer() {
    }

    // Hooks
    protected abstract void didInsertCurvePoint(int curvePointIndex, CurvePointAddReason addReason);
    protected abstract void didMoveCurvePoint(int curvePointIndex, CurvePointMoveReason moveReason);
    protected abstract void didRemoveCurvePoint(int curvePointIndex);
    protected abstract void didSetMapView();
    protected abstract void didBecomeActive();
    protected abstract void didBecomeInActive();
    /** The point of the curve closest to the map point (xy), or null. */
    protected abstract DBPoint findClosestPointOnCurve(DBPoint testPoint);
    protected abstract void insertNewCurvePointAlongCurve(DBPoint newPoint, Double recommendedMinimalDistanceThresholdInKM);
    protected abstract void saveCurrentState();

    // Map view
    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        removeAllMarkers(false);
        this.mapView = mapView;
        didSetMapView();
        if (active) addAllMarkers();
    }

    public void willChangeBaseLayer() {
        removeAllMarkers(false);
    }

    public void didChangeBaseLayer() {
        if (active) addAllMarkers();
    }

    // Active
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if (this.active == active) return;
        this.active = active;
        if (active) {
            didBecomeActive();
        } else {
            didBecomeInActive();
        }
    }

    // Curve points
    public int getCurvePointCount() {
        return curvePoints.size();
    }

    public CurvePoint getCurvePoint(int index) {
        return curvePoints.getSafe(index);
    }

    public FList<WGSCurvePoint> getWGSCurvePoints() {
        return curvePoints.map(cp -> new WGSCurvePoint(convertToWGS(cp.point, cp.projectionID), cp.style));
    }

    protected FList<DBPoint> getWGSCoordinatesOfLastTwoCurvePoints() {
        FList<DBPoint> result = new FList<>();
        for (int i = Math.max(0, curvePoints.size() - 2); i < curvePoints.size(); i++) {
            result.add(convertToWGS(curvePoints.get(i).point, curvePoints.get(i).projectionID));
        }
        return result;
    }

    /**
     * Adds a point at the end of the curve and selects it. With moveMapToPoint the map centres
     * on it; with saveState the state before is kept for undo.
     */
    public void addCurvePoint(DBPoint wgs, CurvePointStyle style, boolean moveMapToPoint, boolean saveState, CurvePointAddReason reason) {
        if (saveState) saveCurrentState();
        int index = curvePoints.size();
        curvePoints.add(new CurvePoint(wgs, ProjectionID.WGS84, style != null ? style : new CurvePointStyle(), null));
        selectedCurvePointIndex = index;
        if (moveMapToPoint && mapView != null) mapView.setWGSCenter(wgs);
        reloadMarkers();
        didInsertCurvePoint(index, reason);
    }

    /** Inserts a point at index; newPointXY is a map point. */
    public void insertNewCurvePoint(int index, DBPoint newPointXY, CurvePointStyle style, CurvePointAddReason reason, Double recommendedMinimalDistanceThresholdInKM) {
        if (index < 0 || index > curvePoints.size()) return;
        DBPoint wgs = mapView != null ? mapView.getCoordinate().wgsFromXY(newPointXY) : newPointXY;
        curvePoints.add(index, new CurvePoint(wgs, ProjectionID.WGS84, style, null));
        if (selectedCurvePointIndex >= index) selectedCurvePointIndex++;
        reloadMarkers();
        didInsertCurvePoint(index, reason);
    }

    /** Moves a point; a user move gives an icon marked resetIconTypeIfMoved its plain look back. */
    public void moveCurvePointWGS(int index, DBPoint wgs, CurvePointMoveReason reason, boolean saveState, Double accuracyInKM) {
        CurvePoint curvePoint = curvePoints.getSafe(index);
        if (curvePoint == null || wgs == null) return;
        if (saveState) saveCurrentState();
        curvePoint.point = wgs;
        curvePoint.projectionID = ProjectionID.WGS84;
        if (accuracyInKM != null) curvePoint.accuracyInKM = accuracyInKM;
        if (reason != CurvePointMoveReason.PLANNER && curvePoint.style.resetIconTypeIfMoved) {
            CurvePointStyle plain = new CurvePointStyle();
            plain.title = curvePoint.style.title;
            curvePoint.style = plain;
        }
        reloadMarkers();
        didMoveCurvePoint(index, reason);
    }

    public void removeCurvePoint(int index, boolean saveState) {
        if (!curvePoints.isValidIndex(index)) return;
        if (saveState) saveCurrentState();
        curvePoints.remove(index);
        if (selectedCurvePointIndex >= curvePoints.size() || selectedCurvePointIndex == index) {
            selectedCurvePointIndex = curvePoints.size() - 1;
        } else if (selectedCurvePointIndex > index) {
            selectedCurvePointIndex--;
        }
        reloadMarkers();
        didRemoveCurvePoint(index);
    }

    /** Removes every point, the last first; with notifyRemoval each removal is reported. */
    public void removeAllCurvePoints(boolean notifyRemoval) {
        removeAllMarkers(false);
        for (int i = curvePoints.size() - 1; i >= 0; i--) {
            curvePoints.remove(i);
            if (notifyRemoval) didRemoveCurvePoint(i);
        }
        selectedCurvePointIndex = -1;
    }

    // Selection
    public boolean isCurvePointSelected() {
        return curvePoints.isValidIndex(selectedCurvePointIndex);
    }

    public int getSelectedCurvePointIndex() {
        return selectedCurvePointIndex;
    }

    public void selectCurvePoint(int index) {
        selectedCurvePointIndex = curvePoints.isValidIndex(index) ? index : -1;
        reloadMarkers();
    }

    // Conversion
    public DBPoint convertToWGS(DBPoint point, ProjectionID projectionID) {
        if (point == null) return null;
        if (projectionID == ProjectionID.WGS84) return point;
        return ProjectionSelector.getProjection(projectionID).wgs84FromRD(point);
    }

    /** The map point of a point in the projection; null without a map view. */
    public DBPoint convertTo_xy(DBPoint point, ProjectionID projectionID) {
        if (mapView == null) return null;
        return mapView.getCoordinate().xyFromWGS(convertToWGS(point, projectionID));
    }

    // Pressing
    /** The press distance in map pixels at scale 1. */
    public double getNormalizedMinPressDistance() {
        return MIN_PRESS_DISTANCE_IN_POINTS * (mapView != null ? mapView.getPixelDensity() : 1);
    }

    /** The index of the curve point whose marker is within press distance of the map point, or -1. */
    public int findIndexOfClosestVisibleCurvePointNear(DBPoint xy) {
        if (mapView == null || xy == null) return -1;
        double limit = getNormalizedMinPressDistance() / mapView.getScale();
        int closest = -1;
        double closestDistanceSQ = limit * limit;
        for (int i = 0; i < curvePoints.size(); i++) {
            DBPoint pointXY = convertTo_xy(curvePoints.get(i).point, curvePoints.get(i).projectionID);
            double distanceSQ = Distance.euclideanSquared(pointXY, xy);
            if (distanceSQ < closestDistanceSQ) {
                closestDistanceSQ = distanceSQ;
                closest = i;
            }
        }
        return closest;
    }

    /** A single tap; subclasses that handle it return true. */
    public boolean mapViewDidPressSingleTap(@NonNull DBPoint tapXY, double metersPerUnit, int mapViewID, @NonNull Activity context) {
        return false;
    }

    @Override
    public boolean mapViewDidLongPress(DBPoint xy, double scale, int level) {
        if (!active || mapView == null) return false;
        int index = findIndexOfClosestVisibleCurvePointNear(xy);
        if (index >= 0) {
            removeCurvePoint(index, true);
            return true;
        }
        DBPoint onCurve = findClosestPointOnCurve(xy);
        double limit = getNormalizedMinPressDistance() / mapView.getScale();
        if (onCurve != null && Distance.euclideanSquared(onCurve, xy) < limit * limit) {
            saveCurrentState();
            insertNewCurvePointAlongCurve(xy, null);
            return true;
        }
        addCurvePoint(mapView.getCoordinate().wgsFromXY(xy), new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        return true;
    }

    // Markers
    public void addAllMarkers() {
        if (mapView == null || !active) return;
        removeAllMarkers(false);
        for (int i = 0; i < curvePoints.size(); i++) {
            markers.add(createMarker(i));
        }
        mapView.getMarkerManager().addMarkers(markers, true, MarkerStackPosition.TOP);
    }

    public void removeAllMarkers(boolean runOnUIThread) {
        if (mapView != null && !markers.isEmpty()) {
            mapView.getMarkerManager().removeMarkers(markers::contains, runOnUIThread);
        }
        markers.clear();
    }

    private void reloadMarkers() {
        if (active) addAllMarkers();
    }

    private Marker createMarker(int index) {
        CurvePoint curvePoint = curvePoints.get(index);
        MarkerIdentifier identifier = new MarkerIdentifier(MarkerSource.ROUTE_PLANNER);
        identifier.parentID = MARKER_PARENT_ID;
        identifier.LID = index;
        Marker marker = new Marker(identifier);
        MarkerIcon icon = new MarkerIcon();
        icon.kind = new MarkerIconKind(curvePoint.style.iconKind);
        if (icon.kind.type == MarkerIconType.NONE) {
            icon.kind = new MarkerIconKind(MarkerIconType.ELLIPSE);
        }
        icon.width = curvePoint.style.iconWidthInPoints;
        icon.height = curvePoint.style.iconHeightInPoints;
        icon.label = curvePoint.style.title;
        boolean selected = index == selectedCurvePointIndex;
        icon.fillColor = ContextCompat.getColor(mapView.getContext(), selected ? R.color.planner_curvePointSelectedFill : R.color.planner_curvePointFill);
        icon.strokeColor = ContextCompat.getColor(mapView.getContext(), R.color.planner_curvePointStroke);
        marker.setIcon(icon);
        marker.set_xy(convertTo_xy(curvePoint.point, curvePoint.projectionID));
        return marker;
    }
}
