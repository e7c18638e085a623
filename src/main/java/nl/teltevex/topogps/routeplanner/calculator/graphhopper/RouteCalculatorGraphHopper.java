/*
 * Builds a routing URL from a RouteRequest and reads the JSON reply into route items; these are
 * the two overrides of HTTPRouteCalculator here. The origin and destination go in as WGS84 points,
 * the transportation type picks the profile, and each setting switched on becomes an avoid option.
 */
package nl.teltevex.topogps.routeplanner.calculator.graphhopper;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.routeplanner.calculator.HTTPRouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Plans over OpenStreetMap roads with a GraphHopper routing server: GET /route with two "point"
 * parameters (lat,lon), the vehicle profile and the avoid options; the reply holds
 * paths[0].points.coordinates ([lon, lat(, ele)]).
 */
public class RouteCalculatorGraphHopper extends HTTPRouteCalculator {

    public static final String BASE_URL = "https://graphhopper.routing.example/route";

    public RouteCalculatorGraphHopper(Handler handler) {
        super(handler);
    }

    @Override
    public RouteCalculatorType getType() {
        return RouteCalculatorType.GRAPHHOPPER;
    }

    @Override
    public String getCopyright() {
        return "GraphHopper, \u00a9 OpenStreetMap";
    }

    @Override
    protected String createURL(RouteRequest request) {
        // Origin comes before destination because the server takes the point parameters in order.
        // points_encoded=false asks for plain coordinate arrays, which parseCoordinates reads, and
        // elevation=true adds a height as the third value.
        StringBuilder url = new StringBuilder(BASE_URL)
                .append("?point=").append(formatPoint(request.getOrigin().getWGS()))
                .append("&point=").append(formatPoint(request.getDestination().getWGS()))
                .append("&profile=").append(profile(request))
                .append("&points_encoded=false&elevation=true");
        TransportationTypeSettings settings = request.getTransportationMethod().settings;
        // Without settings, no option parameter is sent.
        if (settings != null) {
            for (TransportationTypeSettings.Field field : TransportationTypeSettings.Field.values()) {
                // Each field that is switched on adds one option named after its constant in lower
                // case; a field named AVOID_X would give "&option=avoid_x". Locale.ROOT keeps the
                // lower-casing the same on devices with any language setting.
                if (settings.getBool(field)) url.append("&option=").append(field.name().toLowerCase(Locale.ROOT));
            }
        }
        return url.toString();
    }

    private static String profile(RouteRequest request) {
        // Any type without its own case falls back to the bike profile, including BICYCLE,
        // CROW_FLY and the APP_LAYER types.
        switch (request.getTransportationMethod().type) {
            case PEDESTRIAN: return "foot";
            case RACING_BIKE: return "racingbike";
            case MTB: return "mtb";
            case FAST_CAR: return "car";
            case TOUR_CAR: return "car_tour";
            default: return "bike";
        }
    }

    @Override
    protected FList<RouteItem> parse(String reply) throws JSONException {
        JSONArray paths = new JSONObject(reply).getJSONArray("paths");
        // An empty paths array gives an empty list instead of an exception; only the first path is
        // read.
        if (paths.length() == 0) return new FList<>();
        return parseCoordinates(paths.getJSONObject(0).getJSONObject("points").getJSONArray("coordinates"));
    }
}
