/*
 * Places distance markers along a path at each whole length unit (1, 2, 3, …). Each marker is
 * labelled with its number and unit, for example "km", "mi" or "NM". Points arrive through
 * wgsTraverse with both WGS and xy coordinates. The summed WGS distance, converted to the unit,
 * decides when a marker is due, and its position is interpolated in xy inside the current segment.
 * A zero marker is put at the very first point, and startPath lets a new sub-path continue the
 * count without bridging the gap.
 */
package nl.teltevex.topogps.paths;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.tools.functional.FList;

public class PathDistanceMarkers {

    private final String parentID;
    private final double lengthUnitInKM;
    /**
     * Unit label shown on each marker; empty for an unknown measurement system.
     */
    private final String lengthUnit;

    private FList<Marker> distanceMarkers = new FList<>();
    private double distance = 0;
    /**
     * Distance, in units, of the next marker; it grows by one per marker.
     */
    private double distanceForNextMarker = 1;
    /**
     * Set once per reset from the first usable segment as 1000 × unit length ÷ xy length; it sets
     * the base visibility scale of all later markers.
     */
    private double pixelInMeter = 0; // estimation

    private DBPoint previous_wgs = null;
    private DBPoint previous_xy = null;
    private double minimalDistanceThresholdInKM = 0;

    public PathDistanceMarkers(FormatSystemOfMeasurement formatSystemOfMeasurement, String parentID) {
        this.parentID = parentID;
        switch (formatSystemOfMeasurement) {
            case METRIC:
                this.lengthUnit = "km";
                lengthUnitInKM = 1.0;
                break;
            case IMPERIAL:
                this.lengthUnit = "mi";
                lengthUnitInKM = 1.609344;
                break;
            case NAUTICAL:
                this.lengthUnit = "NM";
                lengthUnitInKM = 1.852;
                break;
            default:
                this.lengthUnit = "";
                lengthUnitInKM = 1.0;
                break;
        }
    }

    public String getParentID() {
        return parentID;
    }

    public FList<Marker> getDistanceMarkers() {
        return distanceMarkers.shallowCopy();
    }

    /**
     * Keeps the summed distance and markers; only the anchor point is cleared, so the gap between
     * sub-paths is not counted.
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
        distanceMarkers.clear();
        distanceForNextMarker = 1;
        pixelInMeter = 0;
    }

    public void wgsTraverse(DBPoint to_wgs, DBPoint to_xy) {

        if (previous_wgs == null || previous_xy == null) { // first wgs
            previous_wgs = to_wgs;
            previous_xy = to_xy;
            // The distance is still zero only before any length has been summed. Later sub-paths,
            // or a path whose points never moved past the threshold, don't add a second zero
            // marker.
            if (distance == 0) {
                Marker marker = createDistanceMarker(to_xy, to_xy, 0, 0);
                distanceMarkers.add(marker);
            }
            return;
        }

        double traverse= Distance.wgs(previous_wgs, to_wgs);
        if (Double.isNaN(traverse)) {
            return;
        }

        // As for course markers, the threshold is compared in km, before the conversion.
        if (traverse < minimalDistanceThresholdInKM) {
            return;
        }

        // from km to distance unit
        traverse /= lengthUnitInKM;

        // Example in metric: distance 2.7 and step 1.6 give a sum of 4.3, so markers 3 and 4 are
        // added at fractions 0.3 ÷ 1.6 and 1.3 ÷ 1.6 along the segment, and the next target
        // becomes 5.
        while(distanceForNextMarker < distance + traverse) {
            addDistanceMarkerAtDistance(distanceForNextMarker, previous_xy, to_xy, distance, traverse);
            distanceForNextMarker += 1;
        }
        distance += traverse;
        previous_wgs = to_wgs;
        previous_xy = to_xy;
    }

    private void addDistanceMarkerAtDistance(double atDistance, DBPoint from, DBPoint to, double lengthAtPreviousDistance, double lengthOfPreviousAndCurrentDistances) {
        // Avoids dividing by a zero-length step below.
        if(lengthOfPreviousAndCurrentDistances <= 0) {
            return;
        }

        if(pixelInMeter == 0) {
            double distance_xy = Distance.euclidean(from, to);
            if(distance_xy > 0) {
                pixelInMeter = 1000 * lengthOfPreviousAndCurrentDistances / distance_xy;
            }
        }
        // is the marker just beyond the previous pair && before the current coordinates?
        double marker_distance = atDistance - lengthAtPreviousDistance;
        if(marker_distance < 0) {
            return;
        }
        if(marker_distance > lengthOfPreviousAndCurrentDistances) {
            return;
        }

        double markerPositionInSegment = marker_distance / lengthOfPreviousAndCurrentDistances;
        // Targets are whole numbers, so the rounding only drops the fraction.
        Marker distanceMarker = createDistanceMarker(from, to, markerPositionInSegment, (int) Math.round(atDistance));

        distanceMarkers.add(distanceMarker);
    }

    /**
     * Icons widen with the number of digits: below 100 they are 30×30, up to 999 36×30, up to 9999
     * 44×32, and 52×34 from 10000.
     */
    private DBPoint getIconSize(int atDistance) {
        if (atDistance >= 10000) {
            return new DBPoint(52, 34);
        }
        if (atDistance >= 1000) {
            return new DBPoint(44, 32);
        }
        if (atDistance >= 100) {
            return new DBPoint(36, 30);
        }
        return new DBPoint(30, 30);
    }

    private MarkerIconKind getMarkerIconKind(int atDistance) {
        MarkerIconKind markerIconKind = new MarkerIconKind();
        markerIconKind.type = MarkerIconType.DISTANCE_MARKER;
        markerIconKind.value = String.valueOf(atDistance);
        markerIconKind.unit = lengthUnit;
        return markerIconKind;
    }

    private MarkerIcon getMarkerIcon(int atDistance) {
        MarkerIcon markerIcon = new MarkerIcon();

        DBPoint size = getIconSize(atDistance);

        markerIcon.width = (float) size.x;
        markerIcon.height = (float) size.y;
        markerIcon.kind = getMarkerIconKind(atDistance);

        return markerIcon;
    }

    /**
     * The base value is pixelInMeter ÷ 8, or 0.125 with no estimate yet, and id 0 keeps it. It is
     * then divided by 3.2 once for each of 5, 10, 50, 100, 500 and 1000 that divides the id. For
     * example, 7 keeps the base, 15 gives base ÷ 3.2, 100 gives base ÷ 3.2⁴ ≈ 104.9 and 1000 gives
     * base ÷ 3.2⁶ ≈ 1073.7.
     */
    private double minimalMinimumScale(int atDistance) {
        double pow = 3.2;
        double minimalMinimumScale = pixelInMeter / 8.0;
        if (minimalMinimumScale == 0) {
            minimalMinimumScale = 0.125;
        }

        if (atDistance == 0) {
            return minimalMinimumScale;
        }

        // show markers with distance at equalLID only if current scale is below this value.
        int[] lidDiffValues = new int[]{1, 10, 100};
        for (int i=0; i < lidDiffValues.length; i++) {
            int lidDiff = lidDiffValues[i];
            if (atDistance % (5 * lidDiff) == 0) {
                minimalMinimumScale = minimalMinimumScale / pow;
            }
            if (atDistance % (10 * lidDiff) == 0) {
                minimalMinimumScale = minimalMinimumScale / pow;
            }
        }
        return minimalMinimumScale;
    }

    /**
     * For the zero marker, from and to are the same point, so the marker sits exactly on the first
     * point.
     */
    private Marker createDistanceMarker(DBPoint from, DBPoint to, double markerPositionInSegment, int atDistance) {

        double x = from.x + (to.x - from.x) * markerPositionInSegment;
        double y = from.y + (to.y - from.y) * markerPositionInSegment;

        DBPoint markerCoordinates_xy = new DBPoint(x, y);

        MarkerIdentifier markerIdentifier = new MarkerIdentifier(MarkerSource.ROUTE_DISTANCE_MARKERS);
        markerIdentifier.parentID = parentID;
        markerIdentifier.LID = atDistance;

        Marker marker = new Marker(markerIdentifier);
        marker.setIcon(getMarkerIcon(atDistance));
        marker.set_xy(markerCoordinates_xy);
        marker.setMinimalMinimumScale(minimalMinimumScale(atDistance));

        return marker;
    }

}
