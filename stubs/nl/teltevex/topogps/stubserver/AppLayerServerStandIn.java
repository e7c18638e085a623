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
 * It holds one small walking network of numbered nodes in Utrecht (NODES, LINES, one round walk)
 * and serves it as the hiking and the bicycle node network, version VERSION:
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
        for (int i = 0; i < NODES.length; i++) {
            db.execSQL("INSERT INTO ZNETWORKVERTEXENTITY (ZINDEX, ZLAT, ZLON) VALUES (?, ?, ?)", new Object[]{i + 1, NODES[i][1], NODES[i][2]});
            db.execSQL("INSERT INTO ZNETWORKPOINTENTITY (ZINDEX, ZTYPE, ZTITLE, ZLAT, ZLON, ZDATASOURCEID) VALUES (?, 0, ?, ?, ?, 1)",
                    new Object[]{i + 1, NODES[i][0], NODES[i][1], NODES[i][2]});
        }
        for (int i = 0; i < LINES.length; i++) {
            double south = 90, north = -90, west = 180, east = -180;
            for (String point : ((String) LINES[i][2]).split(";")) {
                double lat = Double.parseDouble(point.split(" ")[0]);
                double lon = Double.parseDouble(point.split(" ")[1]);
                south = Math.min(south, lat); north = Math.max(north, lat);
                west = Math.min(west, lon); east = Math.max(east, lon);
            }
            db.execSQL("INSERT INTO ZNETWORKLINESTRINGENTITY (ZINDEX, ZFROMVERTEXINDEX, ZTOVERTEXINDEX, ZSOUTH_LAT, ZNORTH_LAT, ZWEST_LON,"
                    + " ZEAST_LON, ZDATASOURCEIDS, ZPOINTS) VALUES (?, ?, ?, ?, ?, ?, ?, '1', ?)",
                    new Object[]{i + 1, LINES[i][0], LINES[i][1], south, north, west, east, LINES[i][2]});
        }
        db.execSQL("INSERT INTO ZNETWORKDATASOURCEENTITY (ZINDEX, ZTITLE, ZCOPYRIGHTHOLDER, ZLICENSE, ZYEAR) VALUES (1, 'Utrecht walks', 'Utrecht walks', 'ODbL', 2026)");
        db.execSQL("INSERT INTO ZNETWORKROUTEENTITY (ZINDEX, ZTITLE, ZROUNDTRIP, ZDATASOURCEID, ZFORWARDLINESTRINGIDS) VALUES (1, 'Round of 21-24', 1, 1, '1,2,3,4')");
        db.close();
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
