package nl.teltevex.topogps.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.io.File;
import java.util.Date;

import nl.teltevex.topogps.cache.CacheTable;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The record of the cached tiles (SQLite file tilecache.db in the cache database directory): per
 * tile of a map its level, column, row, download date and whether it should be updated.
 * Close it after use.
 */
public class TileCache {

    public static final String FILE_NAME = "tilecache.db";

    private static final String TABLE = "tiles";
    private static final String IN_MAP = "mapid = ?";
    private static final String IN_LEVEL_RANGE = "mapid = ? AND level = ? AND col BETWEEN ? AND ? AND row BETWEEN ? AND ?";

    private final SQLiteDatabase database;

    public TileCache(String databaseDirectory) {
        File directory = new File(databaseDirectory);
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(new File(directory, FILE_NAME), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (mapid INTEGER NOT NULL, level INTEGER NOT NULL, "
                + "col INTEGER NOT NULL, row INTEGER NOT NULL, date INTEGER NOT NULL, tobeupdated INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (mapid, level, col, row))");
    }

    public void close() {
        database.close();
    }

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) result[i] = String.valueOf(values[i]);
        return result;
    }

    /** Records tiles as downloaded at date and up to date. */
    public void saveDownloadedTiles(int[] mapIDs, int[] levels, int[] cols, int[] rows, Date date) {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < mapIDs.length; i++) {
                values.put("mapid", mapIDs[i]);
                values.put("level", levels[i]);
                values.put("col", cols[i]);
                values.put("row", rows[i]);
                values.put("date", date.getTime());
                values.put("tobeupdated", 0);
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void removeTiles(FList<Tile> tiles) {
        database.beginTransaction();
        try {
            for (Tile tile : tiles) {
                database.delete(TABLE, "mapid = ? AND level = ? AND col = ? AND row = ?",
                        args(tile.getMapID().getRawValue(), tile.getLevel(), tile.getCol(), tile.getRow()));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Switches on the map's cached tiles in cacheTable, and those to be updated in toBeUpdatedTable. */
    public void fillTables(MapID mapID, CacheTable cacheTable, CacheTable toBeUpdatedTable) {
        try (Cursor cursor = database.query(TABLE, new String[]{"col", "row", "level", "tobeupdated"}, IN_MAP,
                args(mapID.getRawValue()), null, null, null)) {
            while (cursor.moveToNext()) {
                int col = cursor.getInt(0), row = cursor.getInt(1), level = cursor.getInt(2);
                cacheTable.switchOn(col, row, level);
                if (cursor.getInt(3) != 0) toBeUpdatedTable.switchOn(col, row, level);
            }
        }
    }

    public int numberOfTiles(MapID mapID) {
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + IN_MAP, args(mapID.getRawValue()))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The map's cached tiles overlapping xyRect, all levels, with the map's most recent version. */
    public FList<Tile> cachedTilesInXYRect(BaseMap map, DBRect xyRect) {
        FList<Tile> tiles = new FList<>();
        for (int level = 0; level < map.getLayerParameters().numberOfZoomLevels; level++) {
            int[] r = TileBoundary.tileRange(map, xyRect, level);
            if (r == null) continue;
            try (Cursor cursor = database.query(TABLE, new String[]{"col", "row"}, IN_LEVEL_RANGE,
                    args(map.getMapID().getRawValue(), level, r[0], r[1], r[2], r[3]), null, null, null)) {
                while (cursor.moveToNext()) {
                    tiles.add(new Tile(cursor.getInt(0), cursor.getInt(1), level, map.mostRecentTileVersion, map));
                }
            }
        }
        return tiles;
    }

    /**
     * Earliest and latest download date of the map's cached tiles overlapping xyTileRect (a
     * rectangle in level-0 tile units); null dates when there are none.
     */
    public Pair<Date, Date> minMaxDate(MapID mapID, DBRect xyTileRect) {
        BaseMap map = MapSelector.getMapWithID(mapID);
        int width = map.getLayerParameters().tileWidth, height = map.getLayerParameters().tileHeight;
        DBRect xyRect = new DBRect(xyTileRect.left * width, xyTileRect.top * height, xyTileRect.right * width, xyTileRect.bottom * height);
        Long min = null, max = null;
        for (int level = 0; level < map.getLayerParameters().numberOfZoomLevels; level++) {
            int[] r = TileBoundary.tileRange(map, xyRect, level);
            if (r == null) continue;
            try (Cursor cursor = database.rawQuery("SELECT MIN(date), MAX(date), COUNT(*) FROM " + TABLE + " WHERE " + IN_LEVEL_RANGE,
                    args(mapID.getRawValue(), level, r[0], r[1], r[2], r[3]))) {
                if (cursor.moveToFirst() && cursor.getInt(2) > 0) {
                    min = min == null ? cursor.getLong(0) : Math.min(min, cursor.getLong(0));
                    max = max == null ? cursor.getLong(1) : Math.max(max, cursor.getLong(1));
                }
            }
        }
        return new Pair<>(min == null ? null : new Date(min), max == null ? null : new Date(max));
    }

    private boolean markToBeUpdated(String where, String[] whereArgs) {
        try {
            ContentValues values = new ContentValues();
            values.put("tobeupdated", 1);
            database.update(TABLE, values, where, whereArgs);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean markAllToBeUpdated(MapID mapID) {
        return markToBeUpdated(IN_MAP, args(mapID.getRawValue()));
    }

    /** Marks the tiles of one map scale (see BaseMap.mapScale) for update. */
    public boolean markAllToBeUpdated(MapID mapID, int scale) {
        int level = MapSelector.getMapWithID(mapID).tileLevel(scale);
        return markToBeUpdated(IN_MAP + " AND level = ?", args(mapID.getRawValue(), level));
    }

    /**
     * Marks the map's tiles overlapping xyRect at the levels fromLevel through toLevel that were
     * downloaded before updateDate.
     */
    public boolean markToBeUpdatedInXYRect(DBRect xyRect, int fromLevel, int toLevel, Date updateDate, BaseMap map) {
        boolean success = true;
        for (int level = Math.min(fromLevel, toLevel); level <= Math.max(fromLevel, toLevel); level++) {
            int[] r = TileBoundary.tileRange(map, xyRect, level);
            if (r == null) continue;
            success &= markToBeUpdated(IN_LEVEL_RANGE + " AND date < ?",
                    args(map.getMapID().getRawValue(), level, r[0], r[1], r[2], r[3], updateDate.getTime()));
        }
        return success;
    }
}
