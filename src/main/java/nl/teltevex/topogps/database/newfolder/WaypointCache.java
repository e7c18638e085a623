/*
 * Stores waypoints and their folders in the "waypoints" table of the database named at
 * construction. One instance serves one WaypointType, which sets the map element type and is
 * stamped on every waypoint it reads. Photos are kept in an owned ImagesCache, keyed by the
 * waypoint's unique ID. The load methods attach them, didRemoveItem deletes them after a row is
 * removed, and close closes that cache. Route waypoints have their route's unique ID as parent ID;
 * RouteCache loads and prunes them with the two parent-ID methods, and RouteMetadataCache also
 * removes them when a route is removed.
 */
package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * The waypoints of one type (normal, or those of routes) with their folders. Each row holds all
 * fields of a waypoint; its photos are in the ImagesCache of the same type, under the waypoint's
 * unique ID. A route waypoint's parent ID is the unique ID of its route.
 */
public class WaypointCache extends FolderDatabase<Waypoint> {

    private static final String TABLE_NAME = "waypoints";

    /**
     * tsrs, tx and ty hold the true position: a projection's raw value and the coordinates in that
     * projection. Every name must match a key in contentValuesOfItem and a column in
     * COLUMN_DEFINITIONS, because itemFromCursor uses getColumnIndexOrThrow.
     */
    private static final String[] COLUMNS = withBaseColumns("lat", "lon", "tsrs", "tx", "ty",
            "description", "street", "town", "state", "country", "countrycode", "address", "url", "phone",
            "altitude", "elevation", "direction", "haccpar", "haccperp", "altacc", "eleacc", "diracc",
            "accshape", "wtype", "arrowdir", "styleid");

    /**
     * Used only by onCreate when the database file is first made; the empty onUpgrade leaves an
     * existing table as it is.
     */
    private static final String COLUMN_DEFINITIONS = "lat double, lon double, tsrs integer, tx double, ty double, " +
            "description text, street text, town text, state text, country text, countrycode text, address text, " +
            "url text, phone text, altitude double, elevation double, direction double, haccpar double, " +
            "haccperp double, altacc double, eleacc double, diracc double, accshape integer, wtype integer, " +
            "arrowdir double, styleid text";

    /**
     * No column holds the type. Every waypoint read gets this value, so the same database opened
     * with another type labels its rows with that type.
     */
    private final WaypointType waypointType;
    /**
     * Owned by this cache, and closed in close.
     */
    private final ImagesCache imagesCache;

    /**
     * The cache closes imagesCache when it is closed.
     */
    public WaypointCache(Context context, String databaseName, WaypointType waypointType, ImagesCache imagesCache) {
        super(context, databaseName, TABLE_NAME, COLUMN_DEFINITIONS);
        this.waypointType = waypointType;
        this.imagesCache = imagesCache;
    }

    /**
     * The rows hold the whole waypoint but its photos, so this cache is its own metadata cache.
     */
    public WaypointCache getMetadataCache() {
        // Returns this same object, so callers that ask any cache for its metadata cache can use a
        // WaypointCache too.
        return this;
    }

    public ImagesCache getImagesCache() {
        return imagesCache;
    }

    /**
     * The waypoint with its photos, or null when there is none.
     */
    public Waypoint loadItemWithLID(int LID) {
        // fetchItemWithLID reads only the row, so photos are attached here; a waypoint without a
        // unique ID is returned without them.
        Waypoint waypoint = fetchItemWithLID(LID);
        if (waypoint != null && waypoint.getUniqueID() != null) {
            waypoint.setImageItems(imagesCache.getAllImageItemsOfParentWithUniqueID(waypoint.getUniqueID()));
        }
        return waypoint;
    }

    /**
     * As loadItemWithLID, with null on any failure.
     */
    public Waypoint loadItemWithLIDAndCatchExceptions(int LID) {
        // Catches every exception, the images cache's included, so a caller cannot tell a missing
        // waypoint from a failed load.
        try {
            return loadItemWithLID(LID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The waypoints (with photos) whose parent has this unique ID, e.g. those of a route.
     */
    public FList<Waypoint> loadItemsWithUniqueParentID(String uniqueParentID) {
        // Matches the parent ID directly, with no folder LID lookup. Ascending LID (autoincrement)
        // returns the waypoints in the order they were first inserted.
        FList<Waypoint> waypoints = fetchItemsWhere(COLUMN_PARENTID + " = ?", new String[]{uniqueParentID}, COLUMN_LID + " ASC");
        for (Waypoint waypoint : waypoints) {
            waypoint.setImageItems(imagesCache.getAllImageItemsOfParentWithUniqueID(waypoint.getUniqueID()));
        }
        return waypoints;
    }

    /**
     * Removes the waypoints (and their photos) whose parent has this unique ID, except those with
     * a LID in keptLIDs.
     */
    public void removeItemsWithUniqueParentID(String uniqueParentID, FList<Integer> keptLIDs) throws Exception {
        // Example: stored LIDs 5, 6 and 7 with keptLIDs [5, 7] remove only 6. Each removal is
        // forced, so a folder goes with its contents, and didRemoveItem deletes each waypoint's
        // photos.
        for (Waypoint waypoint : fetchItemsWhere(COLUMN_PARENTID + " = ?", new String[]{uniqueParentID}, null)) {
            if (!keptLIDs.contains(waypoint.getLID())) {
                removeItemWithLID(waypoint.getLID(), true);
            }
        }
    }

    @Override
    protected void didRemoveItem(Waypoint item) {
        // Runs after the row is deleted; photos are keyed by unique ID, so without one there are
        // none to delete.
        if (item.getUniqueID() != null) {
            imagesCache.deleteItemsWithUniqueParentID(item.getUniqueID());
        }
    }

    @Override
    public void close() {
        // Closes the photo store first, then the database helper of this cache.
        imagesCache.close();
        super.close();
    }

    @Override
    protected MapElementType getMapElementType() {
        // This type is used for the Folder objects in folder paths and remove results.
        return waypointType.getMapElementType();
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected void setStorageIDs(Waypoint item, int LID, String uniqueID) {
        // As for routes: called with LID -1 before the insert and with the real LID after it.
        item.setLID(LID);
        item.setUniqueID(uniqueID);
    }

    @Override
    protected ContentValues contentValuesOfItem(Waypoint wp) {
        ContentValues cv = contentValuesOfFolderItem(wp);
        DBPoint position = wp.getPositionWGS();
        // A missing position stores NULL for both lat and lon.
        cv.put("lat", position != null ? position.x : null);
        cv.put("lon", position != null ? position.y : null);
        GPoint truePosition = wp.getTruePosition();
        // With no true position, all three true-position columns are NULL.
        cv.put("tsrs", truePosition != null ? truePosition.srsID.getRawValue() : null);
        cv.put("tx", truePosition != null ? truePosition.point.x : null);
        cv.put("ty", truePosition != null ? truePosition.point.y : null);
        cv.put("description", wp.getDescription());
        cv.put("street", wp.getStreet());
        cv.put("town", wp.getTown());
        cv.put("state", wp.getState());
        cv.put("country", wp.getCountry());
        cv.put("countrycode", wp.getCountryCode());
        cv.put("address", wp.getAddressString());
        cv.put("url", wp.getUrl());
        cv.put("phone", wp.getPhoneNumber());
        // nanToNull stores an unknown value (NaN) as NULL, and doubleOfColumn reads NULL back as
        // NaN, so NaN survives the round trip; the same holds for the seven values below.
        cv.put("altitude", nanToNull(wp.getAltitude()));
        cv.put("elevation", nanToNull(wp.getElevation()));
        cv.put("direction", nanToNull(wp.getDirection()));
        cv.put("haccpar", nanToNull(wp.getHoriziontalAccuracyParallelToDirection()));
        cv.put("haccperp", nanToNull(wp.getHoriziontalAccuracyPerpendicularToDirection()));
        cv.put("altacc", nanToNull(wp.getAltitudeAccuracy()));
        cv.put("eleacc", nanToNull(wp.getElevationAccuracy()));
        cv.put("diracc", nanToNull(wp.getDirectionAccuracy()));
        cv.put("accshape", wp.getAccuracyShape());
        cv.put("wtype", wp.getType());
        // Stored as given and read back with nullableDoubleOfColumn, so a null arrow direction
        // stays null rather than becoming NaN.
        cv.put("arrowdir", wp.arrowDirection);
        cv.put("styleid", wp.styleID);
        return cv;
    }

    @Override
    protected Waypoint itemFromCursor(Cursor c) {
        Waypoint wp = new Waypoint();
        readFolderItem(c, wp);
        Double lat = nullableDoubleOfColumn(c, "lat");
        Double lon = nullableDoubleOfColumn(c, "lon");
        // A position is rebuilt only when both coordinates are non-null.
        wp.setPositionWGS(lat != null && lon != null ? new DBPoint(lat, lon) : null);
        Double tx = nullableDoubleOfColumn(c, "tx");
        Double ty = nullableDoubleOfColumn(c, "ty");
        int srsIndex = c.getColumnIndexOrThrow("tsrs");
        // Read by index so that NULL can be told apart; the true position is rebuilt only when the
        // projection and both coordinates are present.
        ProjectionID srsID = c.isNull(srsIndex) ? null : ProjectionID.withRawValue(c.getInt(srsIndex));
        wp.setTruePosition(srsID != null && tx != null && ty != null ? new GPoint(new DBPoint(tx, ty), srsID) : null);
        wp.setDescription(stringOfColumn(c, "description"));
        wp.setStreet(stringOfColumn(c, "street"));
        wp.setTown(stringOfColumn(c, "town"));
        wp.setState(stringOfColumn(c, "state"));
        wp.setCountry(stringOfColumn(c, "country"));
        wp.setCountryCode(stringOfColumn(c, "countrycode"));
        wp.setAddressString(stringOfColumn(c, "address"));
        wp.setURL(stringOfColumn(c, "url"));
        wp.setPhoneNumber(stringOfColumn(c, "phone"));
        wp.setAltitude(doubleOfColumn(c, "altitude"));
        wp.setElevation(doubleOfColumn(c, "elevation"));
        wp.setDirection(doubleOfColumn(c, "direction"));
        wp.setHorizontalAccuracyParallelToDirection(doubleOfColumn(c, "haccpar"));
        wp.setHorizontalAccuracyPerpendicularToDirection(doubleOfColumn(c, "haccperp"));
        wp.setAltitudeAccuracy(doubleOfColumn(c, "altacc"));
        wp.setElevationAccuracy(doubleOfColumn(c, "eleacc"));
        wp.setDirectionAccuracy(doubleOfColumn(c, "diracc"));
        wp.setAccuracyShape(intOfColumn(c, "accshape"));
        wp.setType(intOfColumn(c, "wtype"));
        wp.arrowDirection = nullableDoubleOfColumn(c, "arrowdir");
        wp.styleID = stringOfColumn(c, "styleid");
        // Taken from this cache rather than from a column.
        wp.waypointType = waypointType;
        return wp;
    }
}
