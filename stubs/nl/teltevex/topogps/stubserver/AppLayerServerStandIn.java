package nl.teltevex.topogps.stubserver;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;

/**
 * STAND-IN for the outside app-layer server behind the placeholder host applayers.mapapp.example,
 * served by MapServerStandIn for development and tests; not part of the app's work.
 *
 * It holds one walking network of numbered nodes in Utrecht, about 7 km across (NODES and LINES
 * in a grid of GRID x GRID nodes, one round walk), and serves it as the hiking and the bicycle node
 * network, version VERSION:
 * - GET applayers.mapapp.example/applayers-v1.json: {"UNIQUEID": {"version": N}, ...}
 * - GET applayers.mapapp.example/UNIQUEID_vN.sqlite: the layer's network database, built on each
 *   request from the network in the schema of NetworkDatabase.SCHEMA (the one the DAOs query);
 *   404 for another layer or version.
 * Building the database uses Android's SQLite, so this part runs in the app's process (the tests).
 */
public final class AppLayerServerStandIn {

    public static final String HOST = "applayers.mapapp.example";
    public static final int VERSION = 1;
    private static final String[] LAYERS = {"hiking_node_network", "bicycle_node_network"};

    /** Nodes: number, latitude, longitude; node i stands on vertex i + 1. */
    private static final Object[][] NODES = {
            {"21", 52.0900, 5.1300}, {"22", 52.0900, 5.1400}, {"23", 52.0960, 5.1400},
            {"24", 52.0960, 5.1300}, {"25", 52.0930, 5.1500}};
    /** Line strings: from vertex, to vertex, points "lat lon;...". */
    private static final Object[][] LINES = {
            {1, 2, "52.0900 5.1300;52.0895 5.1350;52.0900 5.1400"},
            {2, 3, "52.0900 5.1400;52.0930 5.1405;52.0960 5.1400"},
            {3, 4, "52.0960 5.1400;52.0960 5.1300"},
            {4, 1, "52.0960 5.1300;52.0930 5.1295;52.0900 5.1300"},
            {2, 5, "52.0900 5.1400;52.0930 5.1500"},
            {3, 5, "52.0960 5.1400;52.0930 5.1500"}};
    /**
     * The grid around them: GRID x GRID points STEP_LAT and STEP_LON (about 340 m) apart from SOUTH,
     * WEST, each linked to its east and north neighbour. Within the rows and columns that NODES span
     * it has only the points where those nodes stand (LINES are the links there); its points outside
     * are nodes numbered from 26.
     */
    private static final int GRID = 23;
    private static final double SOUTH = 52.0600, WEST = 5.0800, STEP_LAT = 0.003, STEP_LON = 0.005;

    private AppLayerServerStandIn() {}

    public static boolean handles(String host) {
        return HOST.equals(host);
    }

    public static void handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/applayers-v1.json")) {
            StringBuilder json = new StringBuilder("{");
            for (String layer : LAYERS) {
                json.append(json.length() > 1 ? "," : "").append(String.format(Locale.US, "\"%s\":{\"version\":%d}", layer, VERSION));
            }
            send(exchange, 200, "application/json", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (String layer : LAYERS) {
            if (path.equals("/" + layer + "_v" + VERSION + ".sqlite")) {
                send(exchange, 200, "application/octet-stream", buildDatabase());
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] buildDatabase() throws IOException {
        File file = File.createTempFile("applayer", ".sqlite");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        NetworkDatabase.createTables(db);
        int[][] vertex = new int[GRID][GRID];
        int south = GRID, north = 0, west = GRID, east = 0;
        for (int i = 0; i < NODES.length; i++) {
            node(db, i + 1, (String) NODES[i][0], (double) NODES[i][1], (double) NODES[i][2]);
            int row = (int) Math.round(((double) NODES[i][1] - SOUTH) / STEP_LAT), column = (int) Math.round(((double) NODES[i][2] - WEST) / STEP_LON);
            vertex[row][column] = i + 1;
            south = Math.min(south, row); north = Math.max(north, row);
            west = Math.min(west, column); east = Math.max(east, column);
        }
        for (int i = 0; i < LINES.length; i++) {
            line(db, i + 1, (int) LINES[i][0], (int) LINES[i][1], (String) LINES[i][2]);
        }
        int vertices = NODES.length, lines = LINES.length;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                double lat = SOUTH + row * STEP_LAT, lon = WEST + column * STEP_LON;
                if (row < south || row > north || column < west || column > east) {
                    vertex[row][column] = ++vertices;
                    node(db, vertices, String.valueOf(vertices + 20), lat, lon);
                }
                String point = String.format(Locale.US, "%.4f %.4f", lat, lon);
                if (column > 0 && vertex[row][column - 1] > 0 && vertex[row][column] > 0) {
                    line(db, ++lines, vertex[row][column - 1], vertex[row][column], String.format(Locale.US, "%.4f %.4f;", lat, lon - STEP_LON) + point);
                }
                if (row > 0 && vertex[row - 1][column] > 0 && vertex[row][column] > 0) {
                    line(db, ++lines, vertex[row - 1][column], vertex[row][column], String.format(Locale.US, "%.4f %.4f;", lat - STEP_LAT, lon) + point);
                }
            }
        }
        db.execSQL("INSERT INTO ZNETWORKDATASOURCEENTITY (ZINDEX, ZTITLE, ZCOPYRIGHTHOLDER, ZLICENSE, ZYEAR) VALUES (1, 'Utrecht walks', 'Utrecht walks', 'ODbL', 2026)");
        db.execSQL("INSERT INTO ZNETWORKROUTEENTITY (ZINDEX, ZTITLE, ZROUNDTRIP, ZDATASOURCEID, ZFORWARDLINESTRINGIDS) VALUES (1, 'Round of 21-24', 1, 1, '1,2,3,4')");
        db.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static void node(SQLiteDatabase db, int index, String number, double lat, double lon) {
        db.execSQL("INSERT INTO ZNETWORKVERTEXENTITY (ZINDEX, ZLAT, ZLON) VALUES (?, ?, ?)", new Object[]{index, lat, lon});
        db.execSQL("INSERT INTO ZNETWORKPOINTENTITY (ZINDEX, ZTYPE, ZTITLE, ZLAT, ZLON, ZDATASOURCEID) VALUES (?, 0, ?, ?, ?, 1)",
                new Object[]{index, number, lat, lon});
    }

    private static void line(SQLiteDatabase db, int index, int from, int to, String points) {
        double south = 90, north = -90, west = 180, east = -180;
        for (String point : points.split(";")) {
            double lat = Double.parseDouble(point.split(" ")[0]);
            double lon = Double.parseDouble(point.split(" ")[1]);
            south = Math.min(south, lat); north = Math.max(north, lat);
            west = Math.min(west, lon); east = Math.max(east, lon);
        }
        db.execSQL("INSERT INTO ZNETWORKLINESTRINGENTITY (ZINDEX, ZFROMVERTEXINDEX, ZTOVERTEXINDEX, ZSOUTH_LAT, ZNORTH_LAT, ZWEST_LON,"
                + " ZEAST_LON, ZDATASOURCEIDS, ZPOINTS) VALUES (?, ?, ?, ?, ?, ?, ?, '1', ?)",
                new Object[]{index, from, to, south, north, west, east, points});
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
