/*
 * Converts points between WGS84 latitude/longitude and a projected x/y pair, called RD throughout,
 * and also formats, bounds-checks and grids those points. A subclass supplies only the two
 * abstract conversions between projected coordinates and latitude/longitude on its own datum. The
 * final wgs84FromRD and rdFromWGS84 wrap those conversions with the DatumTransformation chosen in
 * the constructor from the datum ID, or call them directly when there is none. All state is fixed
 * at construction: ellipsoid constants, inclusive x/y bounds and the axis order that formatRD
 * uses. The remaining public methods are defaults that subclasses may override, such as
 * descriptions, sample points and the list of maps that show coordinates.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import java.util.ArrayList;
import java.util.Locale;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumTransformation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumTransformationSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.Ellipsoid;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_100m;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_10km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_1km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.SquaresGrid_5km;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids.StandardGrid;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.functional.FList;

abstract public class ProjectionBase {
    // inputs:
    private final ProjectionID projectionID;
    private final EllipsoidType ellipsoidType;
    private final DatumID datumID;

    // outputs:
    protected final double a;
    /**
     * Together with the value above, these are copied once in the constructor from an Ellipsoid
     * built for ellipsoidType and never change afterwards.
     */
    protected final double f; // Flattening
    protected final double eps; // Eccentricity
    protected final double epssq; // Eccentricity squared

    // restrictions:
    protected final double minX, maxX, minY, maxY;

    protected final boolean interChangedCoordinateOrder;
    /**
     * Decides which of x and y formatRD prints first.
     */
    protected final CoordinateOrder displayCoordinateOrder;

    private final DatumTransformation datumTransformation; // Null if no transformation necessary.


    public final ProjectionID getProjectionID() {
        return projectionID;
    }

    public DatumID getDatumID() {
        return datumID;
    }

    public final CoordinateOrder getDisplayCoordinateOrder() {
        return displayCoordinateOrder;
    }

    public boolean isInterChangedCoordinateOrder() {
        return interChangedCoordinateOrder;
    }

    /**
     * The default accepts every point; subclasses may narrow this.
     */
    public boolean isProjectableWGS84(DBPoint wgs84) {
        return true;
    }

    public boolean isValidWGS84(DBPoint wgs84) {
        return true;
    }

    /**
     * The bounds are inclusive, so a point lying exactly on minX, maxX, minY or maxY passes.
     * DBPoint.isValid runs first, so any point it rejects fails before the bounds are compared.
     */
    public boolean isValidRD(DBPoint rdPoint) {

        if (!DBPoint.isValid(rdPoint)) return false;

        // check validity within minima and maxima:

        if (rdPoint.x < minX) return false;
        if (rdPoint.y < minY) return false;
        if (rdPoint.x > maxX) return false;
        if (rdPoint.y > maxY) return false;

        return true;
    }

    // to compute x, y:
    public abstract DBPoint rdWithDatumLatLon(DBPoint datumLatLon);

    // to compute phi, lam:
    public abstract DBPoint datumLatLonWithRD(DBPoint rd);

    /**
     * Inverse path: the projected point becomes latitude/longitude on this datum, then is moved to
     * WGS84 when a transformation exists; without one, the datum coordinates are returned as
     * WGS84.
     */
    public final DBPoint wgs84FromRD(DBPoint rd) {
        if (datumTransformation != null) {
            return datumTransformation.wgs84(datumLatLonWithRD(rd));
        } else {
            return datumLatLonWithRD(rd);
        }
    }

    /**
     * Runs the same steps in the opposite order: WGS84 is first moved onto this datum and then
     * projected, so the abstract methods only ever see datum coordinates.
     */
    public final DBPoint rdFromWGS84(DBPoint wgs84) {
        if (datumTransformation != null) {
            return rdWithDatumLatLon(datumTransformation.latlon(wgs84));
        } else {
            return rdWithDatumLatLon(wgs84);
        }
    }

    /**
     * Example: 1.26 with 1 decimal gives factor 10, Math.round(12.6) = 13 and 13 / 10 = 1.3,
     * formatted as "1.3". Locale.US keeps the decimal separator a dot whatever the device locale.
     */
    protected final String roundToString(double value, int numberOfDecimals) {
        double factor = Math.pow(10.0, numberOfDecimals);
        double roundedValue = Math.round(value * factor) / factor;

        String formatString = "%." + numberOfDecimals + "f";

        return String.format(Locale.US, formatString, roundedValue);
    }

    @SuppressWarnings("SameParameterValue")
    public String formatRD(DBPoint rd, int numberOfDecimals) {
        double d1 = 0;
        double d2 = 0;
        // Only the two listed orders assign d1 and d2; any other value leaves both at 0.
        switch (displayCoordinateOrder) {
            case EASTING_NORTHING:
                d1 = rd.x;
                d2 = rd.y;
                break;
            case NORTHING_EASTING:
                d1 = rd.y;
                d2 = rd.x;
                break;
        }
        // The two numbers are joined by two spaces and rounded through DoubleTools, not through
        // roundToString.
        return String.format(Locale.US, "%s  %s",
                DoubleTools.roundToString(d1, numberOfDecimals),
                DoubleTools.roundToString(d2, numberOfDecimals)
        );
    }

    public String formatWGS(DBPoint wgs84) {
        // Converts first, then always prints whole units because it passes zero decimals.
        return formatRD(rdFromWGS84(wgs84), 0);
    }

    public String formatWithShortDescriptionRD(DBPoint rd, int numberOfDecimals) {
        String formattedCoordinates = formatRD(rd, numberOfDecimals);

        ProjectionDescription projectionDescription = getProjectionDescription();
        // Prints the bare coordinates when there is no description or no short description;
        // otherwise the short description comes first, followed by two spaces.
        if (projectionDescription == null) return formattedCoordinates;

        String shortDescription = projectionDescription.shortDescription;
        return shortDescription == null ?
                formattedCoordinates :
                shortDescription + "  " + formattedCoordinates;
    }

    public final double getMinX() {
        return minX;
    }

    public final double getMaxX() {
        return maxX;
    }

    public final double getMinY() {
        return minY;
    }

    public final double getMaxY() {
        return maxY;
    }

    /**
     * The same inclusive bounds test as isValidRD, but without DBPoint.isValid, so only the
     * coordinates are compared.
     */
    public boolean liesWithinMinMaxBounds(DBPoint rd) {
        if (rd.x < minX) return false;
        if (rd.x > maxX) return false;
        if (rd.y < minY) return false;
        if (rd.y > maxY) return false;
        return true;
    }

    /**
     * The default is null, which makes formatWithShortDescriptionRD print the coordinates alone.
     */
    public ProjectionDescription getProjectionDescription() {
        return null;
    }

    public FList<MapID> getDisplayCoordinatesVisibleMapIDs() {
        return null;
    }

    /**
     * A null list lets every map show coordinates. Otherwise the map must be listed, or the list
     * must contain App.getDefaultMapID(), which then enables every map.
     */
    public final boolean shouldDisplayCoordinates(MapID forMapID) {
        FList<MapID> forMapIDs = getDisplayCoordinatesVisibleMapIDs();
        if (forMapIDs == null) return true;
        if (forMapIDs.contains(forMapID)) return true;
        if (forMapIDs.contains(App.getDefaultMapID())) return true;
        return false;
    }

    /**
     * The default is empty, so getWGSRDSamples returns an empty list unless this is overridden.
     */
    public ArrayList<String> getWGSRDSampleStrings() {
        return new ArrayList<>();
    }

    /**
     * Builds a flat list in which index 2k holds a WGS84 point and index 2k+1 its expected
     * projected point.
     */
    public final ArrayList<DBPoint> getWGSRDSamples() {

        ArrayList<DBPoint> result = new ArrayList<>();

        ArrayList<String> wgsRDSampleStrings = getWGSRDSampleStrings();

        for (String s : wgsRDSampleStrings) {

            // Fields are split on single spaces, so a double space yields an empty field that
            // Double.parseDouble rejects with an exception. Strings with fewer than four fields
            // are skipped, and any fields after the fourth are ignored.
            String[] ss = s.split(" ");
            if (ss.length < 4) continue;

            double wgs_latitude = Double.parseDouble(ss[0]);
            double wgs_longitude = Double.parseDouble(ss[1]);
            double rd_easting = Double.parseDouble(ss[2]);
            double rd_northing = Double.parseDouble(ss[3]);

            DBPoint wgs = new DBPoint(wgs_latitude, wgs_longitude);
            DBPoint rd = new DBPoint(rd_easting, rd_northing);

            result.add(wgs);
            result.add(rd);
        }

        return result;
    }

    public AxisTitles getAxisTitles() {
        return new AxisTitles("E", "N");
    }

    /**
     * Each grid is built with this projection's ID; a grid type not listed here yields null.
     */
    public Grid getGrid(GridType gridType) {
        switch (gridType) {
            case STANDARD:
                return new StandardGrid(projectionID);
            case SQUARES_100M:
                return new SquaresGrid_100m(projectionID);
            case SQUARES_1KM:
                return new SquaresGrid_1km(projectionID);
            case SQUARES_5KM:
                return new SquaresGrid_5km(projectionID);
            case SQUARES_10KM:
                return new SquaresGrid_10km(projectionID);
        }
        return null;
    }

    public ProjectionBase(ProjectionID projectionID, DatumID datumID, EllipsoidType ellipsoidType,
                          double minX, double maxX, double minY, double maxY,
                          boolean interChangedCoordinateOrder,
                          CoordinateOrder displayCoordinateOrder) {

        this.projectionID = projectionID;
        this.ellipsoidType = ellipsoidType;
        this.datumID = datumID;

        Ellipsoid ellipsoid = new Ellipsoid(ellipsoidType);
        this.a = ellipsoid.a;
        this.f = ellipsoid.f;
        this.eps = ellipsoid.eps;
        this.epssq = ellipsoid.epssq;

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        this.interChangedCoordinateOrder = interChangedCoordinateOrder;

        this.displayCoordinateOrder = displayCoordinateOrder;

        // The transformation is selected only once, here, so the two conversion wrappers need only
        // test it for null.
        this.datumTransformation = DatumTransformationSelector.getDatumTransformation(datumID); // null if no transformation
    }
}
