/*
 * Answers both hosts from the two requested points alone; no code here reads the profile
 * parameter, whereas GraphHopper uses it to choose the vehicle or travel mode the route is
 * computed for.
 */
package nl.teltevex.topogps.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the outside route-planning servers behind the placeholder hosts
 * graphhopper.routing.example (GraphHopper-style API) and planner.nltopo.example (NL topo
 * planner), served by MapServerStandIn for development and tests; not part of the app's work.
 *
 * It computes its answer from the request: the great-circle line between the two requested
 * points, with a point about every 100 m. Points that are not valid coordinates, or lie more than
 * 500 km apart, give HTTP 400 (no route).
 * - GET graphhopper.routing.example/route?point=LAT,LON&point=LAT,LON&profile=...:
 *   {"paths":[{"distance":M,"points":{"type":"LineString","coordinates":[[lon,lat],...]}}]}
 * - GET planner.nltopo.example/route?from=LAT,LON&to=LAT,LON&type=N:
 *   {"type":"LineString","coordinates":[[lon,lat],...]}
 */
public final class RouteServerStandIn {

    public static final String GRAPHHOPPER_HOST = "graphhopper.routing.example";
    public static final String NL_TOPO_HOST = "planner.nltopo.example";

    private static final double EARTH_RADIUS_KM = 6371.0088;
    private static final double MAXIMUM_DISTANCE_KM = 500;

    private RouteServerStandIn() {}

    public static boolean handles(String host) {
        return GRAPHHOPPER_HOST.equals(host) || NL_TOPO_HOST.equals(host);
    }

    public static void handle(HttpExchange exchange, String host, String path) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        List<double[]> points = new ArrayList<>();
        if (query != null) {
            for (String parameter : query.split("&")) {
                String[] keyValue = parameter.split("=", 2);
                if (keyValue.length == 2 && (keyValue[0].equals("point") || keyValue[0].equals("from") || keyValue[0].equals("to"))) {
                    points.add(parsePoint(java.net.URLDecoder.decode(keyValue[1], "UTF-8")));
                }
            }
        }
        // Exactly two points are accepted, so a request with intermediate via points gets 400
        // here, while GraphHopper routes through any number of point parameters in order.
        if (!path.equals("/route") || points.size() != 2 || points.contains(null)
                || distanceKM(points.get(0), points.get(1)) > MAXIMUM_DISTANCE_KM) {
            send(exchange, 400, "{\"message\":\"no route\"}");
            return;
        }
        String coordinates = line(points.get(0), points.get(1));
        if (GRAPHHOPPER_HOST.equals(host)) {
            // Each path carries only distance and points, without the travel time and turn
            // instructions that GraphHopper includes in its paths by default.
            send(exchange, 200, String.format(Locale.US, "{\"paths\":[{\"distance\":%.1f,\"points\":{\"type\":\"LineString\",\"coordinates\":%s}}]}",
                    distanceKM(points.get(0), points.get(1)) * 1000, coordinates));
        } else {
            send(exchange, 200, "{\"type\":\"LineString\",\"coordinates\":" + coordinates + "}");
        }
    }

    private static double[] parsePoint(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0]);
            double lon = Double.parseDouble(parts[1]);
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
            return new double[]{lat, lon};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The great-circle line as a JSON array of [lon, lat], a point about every 100 m. */
    private static String line(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]), lon1 = Math.toRadians(from[1]);
        double lat2 = Math.toRadians(to[0]), lon2 = Math.toRadians(to[1]);
        double angle = distanceKM(from, to) / EARTH_RADIUS_KM;
        int steps = Math.max(1, (int) Math.ceil(distanceKM(from, to) / 0.1));
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i <= steps; i++) {
            double lat, lon;
            if (i == 0 || angle == 0) { lat = from[0]; lon = from[1]; }
            else if (i == steps) { lat = to[0]; lon = to[1]; }
            else {
                double f = (double) i / steps;
                double a = Math.sin((1 - f) * angle) / Math.sin(angle);
                double b = Math.sin(f * angle) / Math.sin(angle);
                double x = a * Math.cos(lat1) * Math.cos(lon1) + b * Math.cos(lat2) * Math.cos(lon2);
                double y = a * Math.cos(lat1) * Math.sin(lon1) + b * Math.cos(lat2) * Math.sin(lon2);
                double z = a * Math.sin(lat1) + b * Math.sin(lat2);
                lat = Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
                lon = Math.toDegrees(Math.atan2(y, x));
            }
            if (i > 0) json.append(',');
            json.append(String.format(Locale.US, "[%.7f,%.7f]", lon, lat));
        }
        return json.append(']').toString();
    }

    private static double distanceKM(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
