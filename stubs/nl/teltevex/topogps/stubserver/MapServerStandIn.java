package nl.teltevex.topogps.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the outside servers behind the placeholder `.example` hosts: the tile servers
 * (e.g. tiles-nl.mapservice.example) and the settings / map-update / map-usage server (www.mapapp.example);
 * also for the real tile hosts that some maps name, which can't be reached here.
 * Plain Java (JDK HttpServer), for development and tests only; it is not part of the app's work.
 *
 * The app sends its requests for outside hosts here when the system property
 * `topogps.example.redirect` (see tools.http.URLConnectionTools) is set to this server's base URL;
 * the original host becomes the first path segment: http://127.0.0.1:PORT/HOST/PATH.
 *
 * - www.mapapp.example/settings/app_settings-v6.json: {"mapUpdatesVersion": N}, N = number of
 *   published map updates.
 * - www.mapapp.example/settings/mapUpdates_vN.plist: XML plist array with the first N published
 *   updates (mapID, RD rectangle, fromLevel, toLevel, updateDate); 404 when N is unknown.
 * - POST www.mapapp.example/mapusage/register (map-usage report, JSON): 200 {"registered": newTiles}
 *   when it holds newTiles and a purchaseToken, else 400.
 * - www.mapstore.example/data/tilesync/ (tile purchases): fetchtiles.php answers {"tiles": []},
 *   as no purchase is ever confirmed here; registertiles.php answers 402.
 * - graphhopper.routing.example, planner.nltopo.example: route planning, see RouteServerStandIn.
 * - POST mapfeedback.nl.example/meldingen: map feedback reports, see FeedbackServerStandIn.
 * - applayers.mapapp.example: app-layer updates and network databases, see AppLayerServerStandIn.
 * - tiles-* hosts and the public map services in TILE_HOSTS: a tile, a 256 x 256 PNG of one colour
 *   computed from the request's path and query.
 * - POST share.example/routes/upload-v3.php?h=HASH&d=DEVICE&p=PASSWORD with a route zip as body
 *   (route sharing): 403 unless h is the SHA-1 the app computes (salts, device, zip); else JSON
 *   {"result": code[, "uid": n, "password": s]}: 52 without device, 0 with the route's UID when p
 *   is the password of a shared route (an update), 53 when p is another unknown password, 50
 *   when the same zip was shared before, else 0 with a new UID and password.
 * - www.download-relay.example/routes/dl.php?url=URL&s=NONCE&h=HASH (the download relay that
 *   imports of plain http addresses go through): 403 unless h is the SHA-1 the app computes (salts,
 *   url, nonce); else it fetches url and answers with its body (502 when that fails).
 * - other hosts: 404.
 *
 * Start: java -cp target/classes nl.teltevex.topogps.stubserver.MapServerStandIn [port]
 *        [mapID minX minY maxX maxY fromLevel toLevel]...
 */
public class MapServerStandIn {

    public static final String SETTINGS_HOST = "www.mapapp.example";
    public static final String SHARE_HOST = "share.example";
    public static final String RELAY_HOST = "www.download-relay.example";
    /** The real tile hosts of the aerial maps, which the redirect sends here too. */
    static final java.util.Set<String> TILE_HOSTS = new java.util.HashSet<>(java.util.Arrays.asList("service.pdok.nl",
            "www.wmts.nrw.de", "geodienste.sachsen.de", "maps.six.nsw.gov.au", "spatial-img.information.qld.gov.au",
            "basemaps.linz.govt.nz"));

    /** One published map update: a rectangle in RD coordinates (metres) and a level range. */
    public static final class MapUpdate {
        final int mapID, fromLevel, toLevel;
        final double minX, minY, maxX, maxY;
        final Date updateDate;

        public MapUpdate(int mapID, double minX, double minY, double maxX, double maxY, int fromLevel, int toLevel, Date updateDate) {
            this.mapID = mapID;
            this.minX = minX; this.minY = minY; this.maxX = maxX; this.maxY = maxY;
            this.fromLevel = fromLevel; this.toLevel = toLevel;
            this.updateDate = updateDate;
        }
    }

    private final HttpServer server;
    private final List<MapUpdate> updates = new ArrayList<>();
    /** Shared routes: zip digest -> uid, and password -> uid. */
    private final java.util.Map<String, Integer> sharedZips = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> sharedPasswords = new java.util.HashMap<>();

    public MapServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // Threads of their own, so that the relay's fetch, redirected back here, is answered too.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** Base URL to put in the system property topogps.example.redirect. */
    public String getBaseURL() { return "http://127.0.0.1:" + getPort(); }

    /** Publishes one more update: the settings then announce the next version. */
    public synchronized void publish(MapUpdate update) { updates.add(update); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        try {
            if (SETTINGS_HOST.equals(host)) {
                handleSettings(exchange, rest);
            } else if (SHARE_HOST.equals(host) && rest.equals("/routes/upload-v3.php") && "POST".equals(exchange.getRequestMethod())) {
                handleRouteUpload(exchange);
            } else if (RELAY_HOST.equals(host) && rest.equals("/routes/dl.php")) {
                handleRelay(exchange);
            } else if ("www.mapstore.example".equals(host) && rest.startsWith("/data/tilesync/")) {
                // Tile purchases: no purchase is ever confirmed here (there is no store to check
                // one with), so no device has bought tiles and no registration is accepted.
                if (rest.equals("/data/tilesync/fetchtiles.php")) {
                    send(exchange, 200, "application/json", "{\"tiles\": []}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 402, "text/plain", "purchase not confirmed".getBytes(StandardCharsets.UTF_8));
                }
            } else if (FeedbackServerStandIn.handles(host)) {
                FeedbackServerStandIn.handle(exchange, rest);
            } else if (RouteServerStandIn.handles(host)) {
                RouteServerStandIn.handle(exchange, host, rest);
            } else if (AppLayerServerStandIn.handles(host)) {
                AppLayerServerStandIn.handle(exchange, rest);
            } else if (host.startsWith("tiles-") || TILE_HOSTS.contains(host)) {
                String query = exchange.getRequestURI().getRawQuery();
                send(exchange, 200, "image/png", tilePNG(query == null ? path : path + "?" + query));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void handleSettings(HttpExchange exchange, String path) throws IOException {
        final int published;
        synchronized (this) { published = updates.size(); }
        if (path.equals("/settings/app_settings-v6.json")) {
            send(exchange, 200, "application/json", ("{\"mapUpdatesVersion\": " + published + "}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("/mapusage/register") && "POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher tiles = Pattern.compile("\"newTiles\"\\s*:\\s*(\\d+)").matcher(body);
            Matcher token = Pattern.compile("\"purchaseToken\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            if (tiles.find() && token.find()) {
                send(exchange, 200, "application/json", ("{\"registered\": " + tiles.group(1) + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 400, "text/plain", "bad usage report".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.startsWith("/settings/mapUpdates_v") && path.endsWith(".plist")) {
            try {
                int version = Integer.parseInt(path.substring("/settings/mapUpdates_v".length(), path.length() - ".plist".length()));
                if (version >= 0 && version <= published) {
                    send(exchange, 200, "application/xml", updatesPlist(version).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } catch (NumberFormatException ignored) {
                // falls through to 404
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String updatesPlist(int version) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
        for (MapUpdate u : updates.subList(0, version)) {
            s.append("<dict>")
             .append("<key>mapID</key><integer>").append(u.mapID).append("</integer>")
             .append("<key>minX</key><real>").append(u.minX).append("</real>")
             .append("<key>minY</key><real>").append(u.minY).append("</real>")
             .append("<key>maxX</key><real>").append(u.maxX).append("</real>")
             .append("<key>maxY</key><real>").append(u.maxY).append("</real>")
             .append("<key>fromLevel</key><integer>").append(u.fromLevel).append("</integer>")
             .append("<key>toLevel</key><integer>").append(u.toLevel).append("</integer>")
             .append("<key>updateDate</key><date>").append(iso.format(u.updateDate)).append("</date>")
             .append("</dict>\n");
        }
        return s.append("</array>\n</plist>\n").toString();
    }

    /** A plain tile: one colour taken from the path, so different tiles differ. */
    static byte[] tilePNG(String path) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static java.util.Map<String, String> query(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = new java.util.HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String part : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) query.put(part.substring(0, eq), java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** The download relay: fetches the signed address and answers with what it got. */
    private static void handleRelay(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = query(exchange);
        String url = query.get("url");
        String signed = "<SALT_PREFIX>" + url + "<SALT_INFIX>" + query.get("s") + "<SALT_SUFFIX>";
        if (url == null || !sha1(signed.getBytes(StandardCharsets.UTF_8)).equals(query.get("h"))) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            body = in.readAllBytes();
        } catch (IOException e) {
            send(exchange, 502, "text/plain", "download failed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", body);
    }

    private void handleRouteUpload(HttpExchange exchange) throws IOException {
        java.util.Map<String, String> query = query(exchange);
        byte[] zip = exchange.getRequestBody().readAllBytes();
        String device = query.getOrDefault("d", "");
        String password = query.get("p");
        ByteArrayOutputStream hashInput = new ByteArrayOutputStream();
        hashInput.write("SALT_1_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        hashInput.write(device.getBytes(StandardCharsets.UTF_8));
        hashInput.write("SALT_3_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        hashInput.write(zip);
        hashInput.write("SALT_2_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        if (zip.length < 4 || zip[0] != 'P' || zip[1] != 'K' || !sha1(hashInput.toByteArray()).equals(query.get("h"))) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String answer;
        synchronized (this) {
            String digest = sha1(zip);
            boolean hasPassword = password != null && !password.isEmpty() && !password.equals("null");
            if (device.isEmpty() || device.equals("null")) {
                answer = "{\"result\": 52}";
            } else if (hasPassword && sharedPasswords.containsKey(password)) {
                int uid = sharedPasswords.get(password);
                sharedZips.put(digest, uid);
                answer = "{\"result\": 0, \"uid\": " + uid + ", \"password\": \"" + password + "\"}";
            } else if (hasPassword) {
                answer = "{\"result\": 53}";
            } else if (sharedZips.containsKey(digest)) {
                answer = "{\"result\": 50}";
            } else {
                int uid = sharedZips.size() + 1;
                String newPassword = sha1((uid + ":" + digest + ":" + device).getBytes(StandardCharsets.UTF_8)).substring(0, 12);
                sharedZips.put(digest, uid);
                sharedPasswords.put(newPassword, uid);
                answer = "{\"result\": 0, \"uid\": " + uid + ", \"password\": \"" + newPassword + "\"}";
            }
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        MapServerStandIn standIn = new MapServerStandIn(port);
        for (int i = 1; i + 6 < args.length; i += 7) {
            standIn.publish(new MapUpdate(Integer.parseInt(args[i]),
                    Double.parseDouble(args[i + 1]), Double.parseDouble(args[i + 2]),
                    Double.parseDouble(args[i + 3]), Double.parseDouble(args[i + 4]),
                    Integer.parseInt(args[i + 5]), Integer.parseInt(args[i + 6]), new Date()));
        }
        standIn.start();
        System.out.println("Stand-in for the outside map servers on " + standIn.getBaseURL()
                + "; run the app with -Dtopogps.example.redirect=" + standIn.getBaseURL());
    }
}
