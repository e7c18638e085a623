/*
 * Turns data-source rows into DataSource objects. It reads through a database handle supplied by
 * the caller and never closes it. One read fetches a single row by index and the other builds a
 * map of the whole table. Both fill objects in createItem, which reads columns by position.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import nl.teltevex.topogps.mapviewmanager.datasource.DataSource;
import nl.teltevex.topogps.tools.CursorTools;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Reads rows of ZNETWORKDATASOURCEENTITY into DataSource objects.
 */
public class NetworkDataSourceDAO {

    private final SQLiteDatabase database;
    private static final String TABLE = "ZNETWORKDATASOURCEENTITY";
    /**
     * createItem reads these by position (0 to 5), so this order and those indices must change
     * together.
     */
    private static final String[] ALL_COLUMNS = new String[] {
            "ZINDEX", "ZTITLE", "ZURL", "ZCOPYRIGHTHOLDER", "ZLICENSE", "ZYEAR"};

    public NetworkDataSourceDAO(SQLiteDatabase database) {
        this.database = database;
    }

    /** The source with this ZINDEX, or null. */
    public DataSource loadDataSourceWithIndex(int index) {
        // The cursor is closed by try-with-resources. Unlike fetchDataSourceMap, this method has
        // no catch, so query errors reach the caller. If several rows share the index, only the
        // first is used.
        try (Cursor cursor = database.query(TABLE, ALL_COLUMNS, "ZINDEX = ?", new String[]{String.valueOf(index)}, null, null, null)) {
            return cursor.moveToFirst() ? createItem(cursor) : null;
        }
    }

    /** All sources by ZINDEX; null when the table cannot be read. */
    public FMap<Integer, DataSource> fetchDataSourceMap() {
        try (Cursor cursor = database.query(TABLE, ALL_COLUMNS, null, null, null, null, null)) {
            FMap<Integer, DataSource> result = new FMap<>();
            while (cursor.moveToNext()) {
                DataSource dataSource = createItem(cursor);
                // A later row with a duplicate ZINDEX replaces the earlier one.
                result.put(dataSource.index, dataSource);
            }
            return result;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private DataSource createItem(Cursor cursor) {
        DataSource dataSource = new DataSource();
        dataSource.index = cursor.getInt(0);
        dataSource.title = cursor.getString(1);
        dataSource.url = cursor.getString(2);
        dataSource.copyrightHolder = cursor.getString(3);
        dataSource.license = cursor.getString(4);
        // ZYEAR may be NULL, so it is read as a nullable Integer instead of with getInt.
        dataSource.year = new CursorTools(cursor).getNullableInteger(5);
        return dataSource;
    }
}
