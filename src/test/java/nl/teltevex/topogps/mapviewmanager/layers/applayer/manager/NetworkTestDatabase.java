/*
 * Writes a small bicycle node network to the database file the app uses for that layer, for
 * AppLayerRouteLoaderTest. create makes the tables through NetworkDatabase.createTables and then
 * adds vertices, line strings, nodes, one data source and two routes. Private helpers write each
 * row, and lineString also computes the bounding box.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/**
 * Writes a small bicycle node network where the app keeps the layer's database: a square of four
 * vertices with a node on each corner, V1 (52.00, 5.00) "12", V2 (52.00, 5.01) "34",
 * V3 (52.01, 5.01) "56", V4 (52.01, 5.00) "78"; line strings 1: V1-V2, 2: V2-V3, 3: V4-V3 (drawn
 * from V4), 4: V1-V4, 5: V1-V3 on a wide detour to the west; route 5 follows 1, 2, -3 (V1 to V4
 * through V2 and V3) and route 6 follows 1, 3, which do not meet.
 */
public final class NetworkTestDatabase {

    /**
     * Tests pass LAYER to the loader so they read the same file that create writes.
     */
    public static final AppLayerID LAYER = AppLayerID.BICYCLE_NODE_NETWORK;

    private NetworkTestDatabase() {}

    /**
     * Makes the parent directory and deletes any old file, so every call starts from an empty
     * database with only these rows.
     */
    public static void create(Context context) {
        File file = AppLayerDatabaseManager.getDatabaseFile(context, LAYER);
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        NetworkDatabase.createTables(db);
        vertex(db, 1, 52.00, 5.00);
        vertex(db, 2, 52.00, 5.01);
        vertex(db, 3, 52.01, 5.01);
        vertex(db, 4, 52.01, 5.00);
        // A point is written as "lat lon" with an optional altitude; points are separated by
        // semicolons. Only line string 1 carries altitudes (1, 2, 3).
        lineString(db, 1, 1, 2, "52.00 5.00 1;52.00 5.005 2;52.00 5.01 3");
        lineString(db, 2, 2, 3, "52.00 5.01;52.005 5.01;52.01 5.01");
        lineString(db, 3, 4, 3, "52.01 5.00;52.01 5.01");
        lineString(db, 4, 1, 4, "52.00 5.00;52.01 5.00");
        lineString(db, 5, 1, 3, "52.00 5.00;52.00 4.90;52.01 4.90;52.01 5.01");
        node(db, 1, "12", 52.00, 5.00);
        node(db, 2, "34", 52.00, 5.01);
        node(db, 3, "56", 52.01, 5.01);
        node(db, 4, "78", 52.01, 5.00);
        db.execSQL("INSERT INTO ZNETWORKDATASOURCEENTITY (ZINDEX, ZTITLE, ZURL, ZCOPYRIGHTHOLDER, ZLICENSE, ZYEAR) VALUES (1, 'Cycling board', 'https://cycling.example', 'Cycling board', 'ODbL', 2024)");
        db.execSQL("INSERT INTO ZNETWORKROUTEENTITY (ZINDEX, ZTITLE, ZTEXT, ZTOLL, ZDATASOURCEID, ZFORWARDLINESTRINGIDS) VALUES (5, 'Square', 'Around the park', 1, 1, '1,2,-3')");
        // Route 6 stores its line string IDs in bracketed, comma-and-space form and leaves out the
        // text, toll and data source columns.
        db.execSQL("INSERT INTO ZNETWORKROUTEENTITY (ZINDEX, ZTITLE, ZFORWARDLINESTRINGIDS) VALUES (6, 'Broken', '[1, 3]')");
        db.close();
    }

    private static void vertex(SQLiteDatabase db, int index, double lat, double lon) {
        db.execSQL("INSERT INTO ZNETWORKVERTEXENTITY (ZINDEX, ZLAT, ZLON) VALUES (?, ?, ?)", new Object[]{index, lat, lon});
    }

    /**
     * Computes the bounding box from the points and ignores a third altitude field. The start
     * values are the opposite extremes, so the first point sets all four bounds. For line string
     * 5, the result is south 52.00, north 52.01, west 4.90, east 5.01.
     */
    private static void lineString(SQLiteDatabase db, int index, int from, int to, String points) {
        double south = 90, north = -90, west = 180, east = -180;
        for (String point : points.split(";")) {
            String[] p = point.split(" ");
            double lat = Double.parseDouble(p[0]);
            double lon = Double.parseDouble(p[1]);
            south = Math.min(south, lat); north = Math.max(north, lat);
            west = Math.min(west, lon); east = Math.max(east, lon);
        }
        // Every line string links to data source 1 and DEM source 2.
        db.execSQL("INSERT INTO ZNETWORKLINESTRINGENTITY (ZINDEX, ZFROMVERTEXINDEX, ZTOVERTEXINDEX, ZSOUTH_LAT, ZNORTH_LAT, ZWEST_LON, ZEAST_LON,"
                + " ZDATASOURCEIDS, ZDEMSOURCEID, ZPOINTS) VALUES (?, ?, ?, ?, ?, ?, ?, '1', 2, ?)",
                new Object[]{index, from, to, south, north, west, east, points});
    }

    /**
     * Every node is written with type 0.
     */
    private static void node(SQLiteDatabase db, int index, String title, double lat, double lon) {
        db.execSQL("INSERT INTO ZNETWORKPOINTENTITY (ZINDEX, ZTYPE, ZTITLE, ZLAT, ZLON) VALUES (?, 0, ?, ?, ?)", new Object[]{index, title, lat, lon});
    }
}
