package nl.teltevex.topogps.route.edit;

/**
 * Which waypoints are added to a route, and for LOADED_WITHIN_DISTANCE how far from the route
 * they may lie.
 */
public class WaypointsIncludeMethod {
    public WaypointsIncludeType type = WaypointsIncludeType.LOADED_WITHIN_DISTANCE;
    private double distanceInKM = 1;

    public double getDistanceInKM() {
        return distanceInKM;
    }

    public void setDistanceInKM(double distanceInKM) {
        this.distanceInKM = distanceInKM;
    }
}
