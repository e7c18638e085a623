/*
 * Holds the older waypoint form as a plain mutable bean with a getter and a setter for each field.
 * Values are read and written one at a time, and nothing is derived from them here.
 */
package nl.teltevex.topogps.waypoint;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The older waypoint form, converted to and from Waypoint. Unknown heights, direction and
 * accuracies are NaN.
 */
public class WaypointItem {

    /**
     * Starts at (0, 0) rather than null, so getPositionWGS returns a point until a caller stores
     * null.
     */
    private DBPoint positionWGS = new DBPoint(0, 0);
    /**
     * The text and address fields start null, and type starts at 0, until a setter stores
     * something else.
     */
    private String title;
    private String description;
    private int type;
    private String street;
    private String town;
    private String state;
    private String country;
    /**
     * Test these with Double.isNaN, because NaN never compares equal to itself, not even through
     * ==.
     */
    private double altitude = Double.NaN;
    private double elevation = Double.NaN;
    private double direction = Double.NaN;
    /**
     * The two horizontal accuracies are measured along and across the direction, and they only
     * describe an ellipse together with that direction.
     */
    private double horizontalAccuracyParallelToDirection = Double.NaN;
    private double horizontalAccuracyPerpendicularToDirection = Double.NaN;
    private double altitudeAccuracy = Double.NaN;
    private double elevationAccuracy = Double.NaN;
    private double directionAccuracy = Double.NaN;
    /**
     * Without a setter call, the accuracy is read as an ellipse.
     */
    private int accuracyShape = Waypoint.ACCURACY_SHAPE_ELLIPS;

    public DBPoint getPositionWGS() { return positionWGS; }
    public void setPositionWGS(DBPoint positionWGS) { this.positionWGS = positionWGS; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getTown() { return town; }
    public void setTown(String town) { this.town = town; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public double getElevation() { return elevation; }
    public void setElevation(double elevation) { this.elevation = elevation; }
    public double getDirection() { return direction; }
    public void setDirection(double direction) { this.direction = direction; }
    public double getHoriziontalAccuracyParallelToDirection() { return horizontalAccuracyParallelToDirection; }
    public void setHorizontalAccuracyParallelToDirection(double value) { this.horizontalAccuracyParallelToDirection = value; }
    public double getHoriziontalAccuracyPerpendicularToDirection() { return horizontalAccuracyPerpendicularToDirection; }
    public void setHorizontalAccuracyPerpendicularToDirection(double value) { this.horizontalAccuracyPerpendicularToDirection = value; }
    public double getAltitudeAccuracy() { return altitudeAccuracy; }
    public void setAltitudeAccuracy(double altitudeAccuracy) { this.altitudeAccuracy = altitudeAccuracy; }
    public double getElevationAccuracy() { return elevationAccuracy; }
    public void setElevationAccuracy(double elevationAccuracy) { this.elevationAccuracy = elevationAccuracy; }
    public double getDirectionAccuracy() { return directionAccuracy; }
    public void setDirectionAccuracy(double directionAccuracy) { this.directionAccuracy = directionAccuracy; }
    public int getAccuracyShape() { return accuracyShape; }
    public void setAccuracyShape(int accuracyShape) { this.accuracyShape = accuracyShape; }
}
