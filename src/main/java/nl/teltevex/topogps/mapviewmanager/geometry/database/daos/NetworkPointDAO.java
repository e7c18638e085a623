/*
 * Reads network point rows from the ZNETWORKPOINTENTITY table of the given SQLite database and
 * turns them into NetworkPoint objects. Every query selects allColumns, and createItem maps one
 * cursor row by column position, so the two must stay in the same order. getAll loads the whole
 * table, loadNetworkPointWithIndex fetches one row by its ZINDEX value, and
 * findNearestPointPosition builds on getAll to pick the stored position closest to a given WGS
 * point.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.tools.CursorTools;
import nl.teltevex.topogps.tools.functional.FList;

public class NetworkPointDAO {

    private final SQLiteDatabase database;
    private final String tableName = "ZNETWORKPOINTENTITY";

    private static final String COLUMN_PRIMARY_KEY = "Z_PK";
    private static final String COLUMN_INDEX = "ZINDEX";
    private static final String COLUMN_LINESTRING_ID = "ZLINESTRINGID";
    private static final String COLUMN_MAX_ZOOM_LEVEL_OFFSET = "ZMAXZOOMLEVELOFFSET";
    private static final String COLUMN_TYPE = "ZTYPE";
    private static final String COLUMN_ELEVATION = "ZELEVATION";
    private static final String COLUMN_LAT = "ZLAT";
    private static final String COLUMN_LON = "ZLON";
    private static final String COLUMN_TEXT = "ZTEXT";
    private static final String COLUMN_TITLE = "ZTITLE";
    private static final String COLUMN_TAGS = "ZTAGS";
    private static final String COLUMN_DATA_SOURCE_ID = "ZDATASOURCEID";

    /**
     * Order matters: createItem reads by position, so 0 is Z_PK, 6 and 7 are ZLAT and ZLON, and 11
     * is ZDATASOURCEID; inserting or moving a column here needs the same change in createItem.
     */
    private final String[] allColumns = new String[] {
            COLUMN_PRIMARY_KEY,
            COLUMN_INDEX,
            COLUMN_LINESTRING_ID,
            COLUMN_MAX_ZOOM_LEVEL_OFFSET,
            COLUMN_TYPE,
            COLUMN_ELEVATION,
            COLUMN_LAT,
            COLUMN_LON,
            COLUMN_TEXT,
            COLUMN_TITLE,
            COLUMN_TAGS,
            COLUMN_DATA_SOURCE_ID };

    public NetworkPointDAO(SQLiteDatabase database) {
        this.database = database;
    }

    public ContentValues createContentValues(NetworkPoint networkPoint) {
        return new ContentValues();

    }

    /**
     * Runs an unfiltered, unsorted query, so the result follows SQLite's row order; the list is
     * presized to the row count, and addIfNotNull leaves out any row for which createItem gives
     * null.
     */
    public FList<NetworkPoint> getAll() {
        FList<NetworkPoint> theList;
        Cursor cursor = this.database.query(tableName,
                allColumns,
                null, null, null, null, null);
        theList = new FList<NetworkPoint>(cursor.getCount()); // Create a new empty list
        try {
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                theList.addIfNotNull(createItem(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return theList;
    }

    /**
     * Returns the first row whose ZINDEX equals index, or null when none matches; if several rows
     * share the index, which one comes first is up to SQLite.
     */
    public NetworkPoint loadNetworkPointWithIndex(int index) {
        // The selection is built by concatenation, which only ever inserts the digits of an int,
        // for example "ZINDEX == 42".
        String query = COLUMN_INDEX + " == " + index;

        try (Cursor cursor = database.query(tableName, allColumns, query, null, null, null, null)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                return createItem(cursor);
            else
                return null;
        }
    }
    /**
     * Loads the full table on every call, maps each point to its WGS position, and keeps the one
     * with the smallest Distance.wgs to the given point; a null pair from
     * minimizeDoubleWithElement is passed on as null.
     */
    public DBPoint findNearestPointPosition(DBPoint wgs) {

        FList<DBPoint> pointPositions = getAll().compactMap(NetworkPoint::getWGS);

        Pair<Double, DBPoint> nearest = pointPositions.minimizeDoubleWithElement((aPoint) -> Distance.wgs(aPoint, wgs));

        if (nearest == null)
            return null;
        return nearest.second;
    }

    /**
     * Expects the cursor to sit on a row selected with allColumns; lineStringID, elevation and
     * dataSourceID may come back null through CursorTools, while tags go through getNonNullTags.
     */
    public NetworkPoint createItem(Cursor cursor) {
        CursorTools cursorTools = new CursorTools(cursor);
        NetworkPoint networkPoint = new NetworkPoint();
        networkPoint.id = cursor.getInt(0);
        networkPoint.index = cursor.getInt(1);
        networkPoint.lineStringID = cursorTools.getNullableInteger(2);
        networkPoint.maxZoomLevelOffset = cursor.getFloat(3);
        networkPoint.type = cursor.getInt(4);
        networkPoint.elevation = cursorTools.getNullableFloat(5);
        networkPoint.lat = cursor.getDouble(6);
        networkPoint.lon = cursor.getDouble(7);
        networkPoint.text = cursor.getString(8);
        networkPoint.title = cursor.getString(9);
        networkPoint.tags = cursorTools.getNonNullTags(10);
        networkPoint.dataSourceID = cursorTools.getNullableInteger(11);
        return networkPoint;
    }
}
