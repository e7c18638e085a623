/*
 * Base for calculators that fetch a track from a routing server. compute builds the subclass's
 * URL, opens it, maps the status code to an error or reads the body as UTF-8, and hands the body
 * to the subclass's parse. The connection is disconnected in every case. formatPoint and
 * parseCoordinates help subclasses write request points and read GeoJSON replies.
 */
package nl.teltevex.topogps.routeplanner.calculator;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * A calculator that asks a routing server over HTTP (GET, JSON reply). A failed connection means
 * no internet; HTTP 400 or 404 means the server found no route.
 */
public abstract class HTTPRouteCalculator extends RouteCalculator {

    protected HTTPRouteCalculator(Handler handler) {
        super(handler);
    }

    /** The request URL for the request. */
    protected abstract String createURL(RouteRequest request);

    /** The track points of the server's reply. */
    protected abstract FList<RouteItem> parse(String reply) throws JSONException;

    @Override
    protected RouteCalculatorRoute compute(RouteRequest request) throws CalculationException {
        URLConnection connection = null;
        try {
            connection = URLConnectionTools.openConnection(new URL(createURL(request)));
            // Non-HTTP connections have no status code and are treated as 200.
            int code = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
            if (code == 400 || code == 404) throw new CalculationException(RouteCalculatorError.NO_ROUTE_FOUND);
            if (code != 200) throw new CalculationException(RouteCalculatorError.SERVER_ERROR);
            String reply;
            try (InputStream in = connection.getInputStream()) {
                reply = StreamTools.readUTF8String(in);
            }
            FList<RouteItem> points = parse(reply);
            // A track needs a start and an end, so zero or one point counts as no route.
            if (points.size() < 2) throw new CalculationException(RouteCalculatorError.NO_ROUTE_FOUND);
            return new RouteCalculatorRoute(points, null);
        } catch (IOException exception) {
            throw new CalculationException(RouteCalculatorError.NO_INTERNET);
        } catch (JSONException exception) {
            throw new CalculationException(RouteCalculatorError.SERVER_ERROR);
        } finally {
            if (connection != null) URLConnectionTools.disconnect(connection);
        }
    }

    /** "lat,lon" with 6 decimals. */
    protected static String formatPoint(DBPoint wgs) {
        // Locale.US keeps the decimal separator a dot, and x is written first as latitude, so a
        // point with x 52.1 and y 5.3 becomes "52.100000,5.300000".
        return String.format(Locale.US, "%.6f,%.6f", wgs.x, wgs.y);
    }

    /** Points of a GeoJSON coordinate array: [lon, lat] or [lon, lat, elevation]. */
    protected static FList<RouteItem> parseCoordinates(JSONArray coordinates) throws JSONException {
        FList<RouteItem> points = new FList<>(coordinates.length());
        for (int i = 0; i < coordinates.length(); i++) {
            JSONArray coordinate = coordinates.getJSONArray(i);
            // GeoJSON gives longitude first, so index 1 becomes x and index 0 becomes y: [5.3,
            // 52.1, 12] yields the point (52.1, 5.3) with elevation 12.
            DBPoint wgs = new DBPoint(coordinate.getDouble(1), coordinate.getDouble(0));
            RouteItem item = new RouteItem(wgs);
            if (coordinate.length() > 2) item.setElevation(coordinate.getDouble(2));
            points.add(item);
        }
        return points;
    }
}
