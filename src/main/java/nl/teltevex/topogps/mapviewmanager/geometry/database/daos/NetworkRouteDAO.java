/*
 * Reads network route rows from the ZNETWORKROUTEENTITY table and turns them into NetworkRoute
 * objects. Queries select allColumns, and createItem maps one cursor row by column position, so
 * the array and the position numbers in createItem must change together. loadNetworkRouteWithIndex
 * fetches one route by ZINDEX, and findRouteIndicesWithLineString scans every route, building each
 * with createItem and testing its forward and backward line string ID lists with follows. Stored
 * bounds, start and finish positions become WGS objects only when their parts are present.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkRoute;
import nl.teltevex.topogps.tools.CursorTools;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

public class NetworkRouteDAO {

    private final SQLiteDatabase database;
    private final String tableName = "ZNETWORKROUTEENTITY";

    private static final String COLUMN_PRIMARY_KEY = "Z_PK";
    private static final String COLUMN_INDEX = "ZINDEX";
    private static final String COLUMN_TYPE = "ZTYPE";
    private static final String COLUMN_ONEWAY = "ZONEWAY";
    private static final String COLUMN_TOLL = "ZTOLL";
    private static final String COLUMN_ROUNDTRIP = "ZROUNDTRIP";
    private static final String COLUMN_BACKWARD_LENGTH = "ZBACKWARDLENGTH";
    private static final String COLUMN_BACKWARD_TOTAL_ASCENT = "ZBACKWARDTOTALASCENT";
    private static final String COLUMN_FOWARD_LENGTH = "ZFORWARDLENGTH";
    private static final String COLUMN_FORWARD_TOTAL_ASCENT = "ZFORWARDTOTALASCENT";
    private static final String COLUMN_EAST_LON = "ZEAST_LON";
    private static final String COLUMN_WEST_LON = "ZWEST_LON";
    private static final String COLUMN_NORTH_LAT = "ZNORTH_LAT";
    private static final String COLUMN_SOUTH_LAT = "ZSOUTH_LAT";
    private static final String COLUMN_START_LAT = "ZSTART_LAT";
    private static final String COLUMN_START_LON = "ZSTART_LON";
    private static final String COLUMN_FINISH_LAT = "ZFINISH_LAT";
    private static final String COLUMN_FINISH_LON = "ZFINISH_LON";
    private static final String COLUMN_LAST_MODIFIED_DATE = "ZLASTMODIFIEDDATE";
    private static final String COLUMN_DIFFICULTY = "ZDIFFICULTY";
    private static final String COLUMN_HUMAN_READABLE_SYMBOL = "ZHUMANREADABLESYMBOL";
    private static final String COLUMN_REF = "ZREF";
    private static final String COLUMN_ROUTE_OPERATOR = "ZROUTEOPERATOR";
    private static final String COLUMN_SYMBOL = "ZSYMBOL";
    private static final String COLUMN_TEXT = "ZTEXT";
    private static final String COLUMN_TITLE = "ZTITLE";
    private static final String COLUMN_WEBSITE = "ZWEBSITE";
    private static final String COLUMN_BACKWARDLINESTRINGIDS = "ZBACKWARDLINESTRINGIDS";
    private static final String COLUMN_FORWARDLINESTRINGIDS = "ZFORWARDLINESTRINGIDS";
    private static final String COLUMN_LINECOLORS = "ZLINECOLORS";
    private static final String COLUMN_TAGS = "ZTAGS";
    private static final String COLUMN_DATASOURCE_ID = "ZDATASOURCEID";

    /**
     * This order differs from the order of the constants above, and createItem depends on it: 2 is
     * ZDATASOURCEID, 3 to 5 are the one-way, round-trip and toll flags, 11 to 14 the bounds edges
     * as east, west, north, south, and 28 to 31 the list and tag columns.
     */
    private final String[] allColumns = new String[] {
            COLUMN_PRIMARY_KEY,
            COLUMN_INDEX,
            COLUMN_DATASOURCE_ID,
            COLUMN_ONEWAY,
            COLUMN_ROUNDTRIP,
            COLUMN_TOLL,
            COLUMN_TYPE,
            COLUMN_BACKWARD_LENGTH,
            COLUMN_BACKWARD_TOTAL_ASCENT,
            COLUMN_FOWARD_LENGTH,
            COLUMN_FORWARD_TOTAL_ASCENT,
            COLUMN_EAST_LON,
            COLUMN_WEST_LON,
            COLUMN_NORTH_LAT,
            COLUMN_SOUTH_LAT,
            COLUMN_START_LAT,
            COLUMN_START_LON,
            COLUMN_FINISH_LAT,
            COLUMN_FINISH_LON,
            COLUMN_LAST_MODIFIED_DATE,
            COLUMN_DIFFICULTY,
            COLUMN_HUMAN_READABLE_SYMBOL,
            COLUMN_REF,
            COLUMN_ROUTE_OPERATOR,
            COLUMN_SYMBOL,
            COLUMN_TEXT,
            COLUMN_TITLE,
            COLUMN_WEBSITE,
            COLUMN_BACKWARDLINESTRINGIDS,
            COLUMN_FORWARDLINESTRINGIDS,
            COLUMN_LINECOLORS,
            COLUMN_TAGS};

    public NetworkRouteDAO(SQLiteDatabase database) {
        this.database = database;
    }

    public ContentValues createContentValues(NetworkPoint networkPoint) {
        return new ContentValues();

    }

    /**
     * Returns the first row whose ZINDEX equals index, or null when none matches; the int is
     * concatenated straight into the selection, as in "ZINDEX == 42".
     */
    public NetworkRoute loadNetworkRouteWithIndex(int index) {
        String query = COLUMN_INDEX + " == " + index;

        try (Cursor cursor = database.query(tableName, allColumns, query, null, null, null, null)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
                return createItem(cursor);
            else
                return null;
        }
    }

    /** The indices of the routes that follow the line string with the given index, either way. */
    public FList<Integer> findRouteIndicesWithLineString(int lineStringIndex) {
        // Scans the whole table with no selection; moveToNext from the initial position starts at
        // the first row and returns false at the end, so an empty table gives an empty list. A
        // route that matches in both directions is still added once, since the two tests are
        // joined with ||.
        FList<Integer> indices = new FList<>();
        try (Cursor cursor = database.query(tableName, allColumns, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                NetworkRoute route = createItem(cursor);
                if (follows(route.forwardLineStringIDs, lineStringIndex) || follows(route.backwardLineStringIDs, lineStringIndex)) {
                    indices.add(route.index);
                }
            }
        }
        return indices;
    }

    /**
     * Matches the index with either sign, so 7 matches a list holding 7 or -7; a null list never
     * matches, and for 0 both tests look for the same value.
     */
    private static boolean follows(FList<Integer> lineStringIDs, int lineStringIndex) {
        return lineStringIDs != null && (lineStringIDs.contains(lineStringIndex) || lineStringIDs.contains(-lineStringIndex));
    }

    /**
     * Builds a route from a row selected with allColumns; numeric and flag columns go through
     * CursorTools so SQL NULLs can come back as null.
     */
    public NetworkRoute createItem(Cursor cursor) {
        CursorTools cursorTools = new CursorTools(cursor);

        NetworkRoute networkRoute = new NetworkRoute();
        networkRoute.index = cursor.getInt(1);
        networkRoute.dataSourceID = cursorTools.getNullableInteger(2);
        networkRoute.oneWay = cursorTools.getNullableBoolean(3);
        networkRoute.roundTrip = cursorTools.getNullableBoolean(4);
        networkRoute.toll = cursorTools.getNullableBoolean(5);
        networkRoute.type = cursorTools.getNullableInteger(6);
        networkRoute.backwardLength = cursorTools.getNullableDouble(7);
        networkRoute.backwardTotalAscent = cursorTools.getNullableDouble(8);
        networkRoute.forwardLength = cursorTools.getNullableDouble(9);
        networkRoute.forwardTotalAscent = cursorTools.getNullableDouble(10);

        Double eastLon = cursorTools.getNullableDouble(11);
        Double westLon = cursorTools.getNullableDouble(12);
        Double northLat = cursorTools.getNullableDouble(13);
        Double southLat = cursorTools.getNullableDouble(14);

        // Bounds are built only when all four edges are present; if any edge is null, wgsBounds is
        // not assigned here.
        if (eastLon != null && westLon != null && southLat != null && northLat != null) {
            // WGSBounds takes north, south, west, east, which is not the order in which the
            // columns are read (east, west, north, south).
            networkRoute.wgsBounds = new WGSBounds(northLat, southLat, westLon, eastLon);
        }
        // getNullablePoint takes the latitude position first and then the longitude position: 15
        // and 16 for the start, 17 and 18 for the finish.
        networkRoute.wgsStart = cursorTools.getNullablePoint(15, 16);
        networkRoute.wgsFinish = cursorTools.getNullablePoint(17, 18);

        // Position 19 (ZLASTMODIFIEDDATE) is selected but not read here, so the string columns
        // resume at 20.
        networkRoute.difficulty = cursor.getString(20);
        networkRoute.humanReadableSymbol = cursor.getString(21);
        networkRoute.ref = cursor.getString(22);
        networkRoute.routeOperator = cursor.getString(23);

        networkRoute.symbol = cursor.getString(24);
        networkRoute.text = cursor.getString(25);
        networkRoute.title = cursor.getString(26);
        networkRoute.website = cursor.getString(27);

        // These two lists are stored as they are returned and may be null, which is why follows
        // checks for null.
        networkRoute.backwardLineStringIDs = cursorTools.getIntArray(28);
        networkRoute.forwardLineStringIDs = cursorTools.getIntArray(29);
        // Line colors and tags get a new empty FList or FMap as the fallback passed to NT.nonNull.
        networkRoute.lineColors = NT.nonNull(cursorTools.getIntArray(30), new FList<>());
        networkRoute.tags = NT.nonNull(cursorTools.getTags(31), new FMap<>());

    return networkRoute;
    }
}
