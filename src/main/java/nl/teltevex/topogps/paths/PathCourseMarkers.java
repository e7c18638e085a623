/*
 * Places course markers along a path, each showing the bearing of the path segment it lies on.
 * Points arrive one at a time through wgsTraverse, in both WGS and projected xy form. The distance
 * is summed in the chosen length unit, and a marker is dropped every time the sum passes the next
 * target of 0.5, 1.5, 2.5 and so on. The marker's xy position is interpolated inside the current
 * segment. startPath starts a new sub-path without losing the summed distance, while reset starts
 * over.
 */
package nl.teltevex.topogps.paths;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Angle;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

public class PathCourseMarkers {

    private final String parentID;

    private FList<Marker> courseMarkers = new FList<>();
    private double distance = 0;
    /**
     * Distance, in length units, that the next marker sits at; it starts half a unit in and then
     * grows by one unit per marker.
     */
    private double distanceForNextMarker = 0.5;
    /**
     * Set once per reset, from the first segment that reaches addCourseMarkerAtDistance with a
     * positive xy length, as 1000 × unit length ÷ xy length. It sets the base visibility scale of
     * every later marker.
     */
    private double pixelInMeter = 0; // estimation
    private final Double lengthInKM;

    /**
     * Last accepted point; null means the next point only starts a segment.
     */
    private DBPoint previous_wgs = null;
    private DBPoint previous_xy = null;
    private double minimalDistanceThresholdInKM = 0;

    private AngleFormat angleFormat;
    private final double lengthUnitInKM;

    private Coordinate coordinate;

    public PathCourseMarkers(FormatSystemOfMeasurement formatSystemOfMeasurement, AngleFormat angleFormat, String parentID, Double lengthInKM) {
        this.parentID = parentID;
        this.lengthInKM = lengthInKM;
        // A Web Mercator projection with zero offsets, used only to turn WGS points into xy for
        // bearing computation.
        MapLayerProjectionParameters mapLayerProjectionParameters = new MapLayerProjectionParameters(ProjectionID.WEBMERCATOR, 0, 0, 0, 0, 1.0);
        this.coordinate = new Coordinate(mapLayerProjectionParameters);
        this.angleFormat = angleFormat;
        // Kilometres per display unit: statute mile 1.609344, nautical mile 1.852, and 1 for
        // metric or any other system.
        switch (formatSystemOfMeasurement) {
            case METRIC:
                lengthUnitInKM = 1;
                break;
            case IMPERIAL:
                lengthUnitInKM = 1.609344;
                break;
            case NAUTICAL:
                lengthUnitInKM = 1.852;
                break;
            default:
                lengthUnitInKM = 1.0;
                break;
        }
        reset();
    }

    /**
     * Projects both points to Web Mercator and converts the angle between north and the segment
     * from radians to degrees. A NaN result makes wgsTraverse skip the marker.
     */
    public double getAngleInDegrees(DBPoint a, DBPoint b) {
        DBPoint xyA = coordinate.xyFromWGS(a);
        DBPoint xyB = coordinate.xyFromWGS(b);
        return Angle.euclideanBetweenNorthAndLineSegment(xyA, xyB) * 180.0 / Math.PI;
    }

    public String getParentID() {
        return parentID;
    }

    public FList<Marker> getCourseMarkers() {
        // Returns a new list, so callers can't change the stored list, but the Marker objects
        // themselves are shared.
        return courseMarkers.shallowCopy();
    }

    /**
     * Drops only the previous point, so the gap between sub-paths adds no distance, while the
     * summed distance and the markers already made are kept.
     */
    public void startPath(double minimalDistanceThresholdInKM) {
        previous_wgs = null;
        previous_xy = null;
        this.minimalDistanceThresholdInKM = minimalDistanceThresholdInKM;
    }

    public void reset() {
        previous_xy = null;
        previous_wgs = null;
        distance = 0;
        courseMarkers.clear();
        distanceForNextMarker = 0.5;
        pixelInMeter = 0;
        // A path shorter than one unit gets a single marker at its midpoint. For example, a 0.8 km
        // path in metric gives a target of 0.4, and a 1 km path in imperial gives 0.5 ÷ 1.609344 ≈
        // 0.31 mi.
        if (lengthInKM != null && lengthInKM < lengthUnitInKM) {
            distanceForNextMarker = (lengthInKM / 2.0) / lengthUnitInKM;
        }
    }

    public void wgsTraverse(DBPoint to_wgs, DBPoint to_xy) {
        // The first point of a (sub-)path only becomes the anchor for the next segment.
        if (previous_wgs == null || previous_xy == null) { // first wgs
            previous_wgs = to_wgs;
            previous_xy = to_xy;
            return;
        }

        double traverse = Distance.wgs(previous_wgs, to_wgs);
        // A NaN step is ignored and the previous point is kept.
        if (Double.isNaN(traverse)) {
            return;
        }

        // The threshold is compared in km, before the conversion. A short step keeps the previous
        // point, so the next step is measured from that same older point.
        if (traverse < minimalDistanceThresholdInKM) {
            return;
        }

        // from km to distance unit
        traverse /= lengthUnitInKM;

        // Several markers can land in one long segment. Example: distance 1.2, step 0.5 and next
        // target 1.5 gives a marker 0.6 of the way along; the target then becomes 2.5 and the loop
        // stops. The target still advances when the angle is NaN, so that marker is skipped, not
        // deferred.
        while(distanceForNextMarker < distance + traverse) {
            double angleInDegrees = getAngleInDegrees(previous_wgs, to_wgs);
            if (!Double.isNaN(angleInDegrees)) {
                addCourseMarkerAtDistance(angleInDegrees, distanceForNextMarker, previous_xy, to_xy, distance, traverse);
            }
            distanceForNextMarker += 1.0;
        }
        distance += traverse;
        previous_wgs = to_wgs;
        previous_xy = to_xy;
    }

    private void addCourseMarkerAtDistance(double angle, double atDistance, DBPoint from, DBPoint to, double lengthAtPreviousDistance, double lengthOfPreviousAndCurrentDistances) {

        // Guards the division below against a zero-length step.
        if (lengthOfPreviousAndCurrentDistances <= 0) {
            return;
        }

        if (pixelInMeter == 0) {
            double distance_xy = Distance.euclidean(from, to);
            if (distance_xy > 0) {
                pixelInMeter = 1000 * lengthOfPreviousAndCurrentDistances / distance_xy;
            }
        }
        // is the marker just beyond the previous pair && before the current coordinates?
        double marker_distance = atDistance - lengthAtPreviousDistance;
        if (marker_distance < 0) {
            return;
        }
        if (marker_distance > lengthOfPreviousAndCurrentDistances) {
            return;
        }

        // Fraction from 0 to 1 along the segment, used to interpolate the xy position.
        double markerPositionInSegment = marker_distance / lengthOfPreviousAndCurrentDistances;

        // Math.round rounds halves up, so targets 0.5, 1.5 and 2.5 get ids 1, 2 and 3, and a short
        // path's 0.4 target gets id 0.
        Marker courseMarker = createCourseMarker(angle, from, to, markerPositionInSegment, (int) Math.round(atDistance));

        courseMarkers.add(courseMarker);

    }

    /**
     * DEGREES icons are 42×24; every other angle format gets 46×28.
     */
    private DBPoint getIconSize() {
        switch (angleFormat) {
            case DEGREES:
                return new DBPoint(42, 24);
        }
        return new DBPoint(46, 28);
    }

    private MarkerIconKind getMarkerIconKind(double angle) {
        MarkerIconKind markerIconKind = new MarkerIconKind();
        markerIconKind.type = getMarkerIconType();
        // The angle is converted by the format and rounded to a whole number in the device locale.
        markerIconKind.value = DoubleTools.roundToString(angleFormat.getAngle(angle), 0, Locale.getDefault());
        markerIconKind.unit = angleFormat.getUnit();
        return markerIconKind;
    }

    private MarkerIconType getMarkerIconType() {
        switch (angleFormat) {
            case DEGREES:
                return MarkerIconType.ANGLE_DEGREES_MARKER;
        }
        return MarkerIconType.ANGLE_MARKER;
    }

    private MarkerIcon getMarkerIcon(double angle) {
        MarkerIcon markerIcon = new MarkerIcon();

        DBPoint size = getIconSize();

        markerIcon.width = (float) size.x;
        markerIcon.height = (float) size.y;
        markerIcon.kind = getMarkerIconKind(angle);

        return markerIcon;
    }

    /**
     * The base value is pixelInMeter ÷ 8, or 0.125 if no estimate exists yet, and id 0 keeps it
     * unchanged. Ids ending in 5 divide it by 3.2² ≈ 10.24, ids ending in 50 by 3.3⁴ ≈ 118.6 and
     * ids ending in 500 by 3.3⁶ ≈ 1291.5. So 5 gives base ÷ 10.24, 550 gives base ÷ 118.6 and 500
     * gives base ÷ 1291.5. Since 50 and 500 end in 0, only one of these tests matches per id.
     */
    private double minimalMinimumScale(int atDistance) {
        double minimalMinimumScale = pixelInMeter / 8.0;
        if (minimalMinimumScale == 0) {
            minimalMinimumScale = 0.125;
        }

        if (atDistance == 0) {
            return minimalMinimumScale;
        }

        // lower the minimum scale for markers at rounder distances
        if (atDistance % 10 == 5) {
            minimalMinimumScale = minimalMinimumScale / Math.pow(3.2, 2);
        }
        if (atDistance % 100 == 50) {
            minimalMinimumScale = minimalMinimumScale / Math.pow(3.3, 4);
        }
        if (atDistance % 1000 == 500) {
            minimalMinimumScale = minimalMinimumScale / Math.pow(3.3, 6);
        }
        return minimalMinimumScale;
    }

    private Marker createCourseMarker(double angle, DBPoint from, DBPoint to, double markerPositionInSegment, int atDistance) {

        // Linear interpolation between the segment's xy endpoints.
        double x = from.x + (to.x - from.x) * markerPositionInSegment;
        double y = from.y + (to.y - from.y) * markerPositionInSegment;

        DBPoint markerCoordinates_xy = new DBPoint(x, y);

        MarkerIdentifier markerIdentifier = new MarkerIdentifier(MarkerSource.ROUTE_COURSE_MARKERS);
        markerIdentifier.parentID = parentID;
        // The rounded distance serves as the marker's id within its parent path.
        markerIdentifier.LID = atDistance;

        Marker marker = new Marker(markerIdentifier);
        marker.setIcon(getMarkerIcon(angle));
        marker.set_xy(markerCoordinates_xy);
        marker.setMinimalMinimumScale(minimalMinimumScale(atDistance));

        return marker;
    }

}
