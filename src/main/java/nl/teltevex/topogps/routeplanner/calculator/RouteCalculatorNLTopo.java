package nl.teltevex.topogps.routeplanner.calculator;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Plans over the Dutch topographic road network with its routing server: GET /route with "from"
 * and "to" (lat,lon) and the transportation type; the reply is a GeoJSON LineString.
 */
public class RouteCalculatorNLTopo extends HTTPRouteCalculator {

    public static final String BASE_URL = "https://planner.nltopo.example/route";

    public RouteCalculatorNLTopo(Handler handler) {
        super(handler);
    }

    @Override
    public RouteCalculatorType getType() {
        return RouteCalculatorType.NL_TOPO;
    }

    @Override
    public String getCopyright() {
        return "\u00a9 Kadaster";
    }

    @Override
    protected String createURL(RouteRequest request) {
        return BASE_URL + "?from=" + formatPoint(request.getOrigin().getWGS())
                + "&to=" + formatPoint(request.getDestination().getWGS())
                + "&type=" + request.getTransportationMethod().type.getRawValue();
    }

    @Override
    protected FList<RouteItem> parse(String reply) throws JSONException {
        return parseCoordinates(new JSONObject(reply).getJSONArray("coordinates"));
    }
}
