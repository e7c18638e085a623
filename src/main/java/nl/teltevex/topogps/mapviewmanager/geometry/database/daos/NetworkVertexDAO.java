/*
 * Reads network vertex rows, each an index plus a latitude and longitude, from the
 * ZNETWORKVERTEXENTITY table. getAllSortedByIndexASC loads every vertex ordered by ZINDEX,
 * createItem turns one cursor row into a NetworkVertex by column position, and
 * findNearestPointPosition uses the full list to find the stored point closest to a given WGS
 * position.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkVertex;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.tools.functional.FList;

public class NetworkVertexDAO {

    private final SQLiteDatabase database;
    private final String tableName = "ZNETWORKVERTEXENTITY";

    private static final String COLUMN_PRIMARY_KEY = "Z_PK";
    private static final String COLUMN_INDEX = "ZINDEX";
    private static final String COLUMN_LAT = "ZLAT";
    private static final String COLUMN_LON = "ZLON";
    /**
     * createItem reads by position: 0 is Z_PK, 1 ZINDEX, 2 ZLAT and 3 ZLON.
     */
    private final String[] allColumns = new String[] {
            COLUMN_PRIMARY_KEY,
            COLUMN_INDEX,
            COLUMN_LAT,
            COLUMN_LON};

    public NetworkVertexDAO(SQLiteDatabase database) {
        this.database = database;
    }

    public ContentValues createContentValues(NetworkPoint networkPoint) {
        return new ContentValues();

    }

    /**
     * Orders the rows by ZINDEX ascending, so the list runs from the lowest index up; an empty
     * table gives an empty list, and the cursor is closed in finally even if createItem throws.
     */
    public FList<NetworkVertex> getAllSortedByIndexASC() {
        FList<NetworkVertex> theList;
        Cursor cursor = this.database.query(tableName,
                allColumns,
                null, null, null, null,  COLUMN_INDEX + " ASC");
        theList = new FList<NetworkVertex>(cursor.getCount()); // Create a new empty list
        try {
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
     * Loads and sorts every vertex on each call, then keeps the position with the smallest
     * Distance.wgs to the given point; a null pair from minimizeDoubleWithElement is returned as
     * null.
     */
    public DBPoint findNearestPointPosition(DBPoint wgs) {

        FList<DBPoint> vertexPositions = getAllSortedByIndexASC().compactMap(NetworkVertex::getPoint);

        Pair<Double, DBPoint> nearest = vertexPositions.minimizeDoubleWithElement((aPoint) -> Distance.wgs(aPoint, wgs));

        if (nearest == null)
            return null;
        return nearest.second;
    }

    /**
     * The point is built from positions 2 and 3 before the id and index are set from positions 0
     * and 1.
     */
    public NetworkVertex createItem(Cursor cursor) {
        double lat = cursor.getDouble(2);
        double lon = cursor.getDouble(3);
        NetworkVertex networkVertex =  new NetworkVertex(new DBPoint(lat, lon));
        networkVertex.id = cursor.getInt(0);
        networkVertex.index = cursor.getInt(1);
        return networkVertex;

    }
}
