package nl.teltevex.topogps.purchase.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * What the buy screen shows: a map out of a list of maps (paged through), the waypoints and
 * routes (by LID) to show on its preview, the last known position and map view, and the order of
 * the buy rows. Travels in the start intent.
 */
public class MapBuyActivityParameters {

    private static final String KEY = "mapBuyParameters";

    private final MapID mapID;
    private final FList<MapID> allMapIDs;
    private final ArrayList<Waypoint> waypoints = new ArrayList<>();
    private final ArrayList<Integer> routeLIDs = new ArrayList<>();
    private DBPoint lastKnownPositionWGS = null;
    private DBPoint lastKnownMapCenterWGS = null;
    private double lastKnownMapScale = 0;
    private MapBuyActivity.MapBuyActivityOrder order = MapBuyActivity.MapBuyActivityOrder.TILES_FIRST;

    /** The map is put first in the list when the list does not hold it (an empty list offers it alone). */
    public MapBuyActivityParameters(MapID mapID, FList<MapID> mapIDs) {
        this.mapID = mapID;
        this.allMapIDs = mapIDs.isEmpty() ? new FList<>() : new FList<>(mapIDs);
        if (!allMapIDs.contains(mapID)) allMapIDs.add(0, mapID);
    }

    public MapID getMapID() { return mapID; }
    public FList<MapID> getAllMapIDs() { return allMapIDs; }

    /** The position of the map in the list (the first when it occurs more than once). */
    public int getInitialIndex() { return Math.max(0, allMapIDs.indexOf(mapID)); }

    public MapBuyActivity.MapBuyActivityOrder getOrder() { return order; }
    public void setOrder(MapBuyActivity.MapBuyActivityOrder order) { this.order = order; }

    public ArrayList<Waypoint> getWaypoints() { return waypoints; }
    public void addWaypoint(Waypoint waypoint) { waypoints.add(waypoint); }
    public void addWaypoints(List<Waypoint> waypoints) { this.waypoints.addAll(waypoints); }

    public void addRouteWithLID(int routeLID) { routeLIDs.add(routeLID); }
    public void addRoutesWithLIDs(List<Integer> routeLIDs) { this.routeLIDs.addAll(routeLIDs); }

    /** The routes loaded from the user's data; a route that cannot be loaded is left out. */
    public List<Route> getRoutes(UserData userData) {
        FList<Route> routes = new FList<>();
        if (routeLIDs.isEmpty()) return routes;
        try (RouteCache cache = userData.createRouteCache()) {
            for (int lid : routeLIDs) {
                try {
                    routes.addIfNotNull(cache.loadItemWithLID(lid));
                } catch (Exception e) {
                    // left out
                }
            }
        }
        return routes;
    }

    public DBPoint getLastKnownPositionWGS() { return lastKnownPositionWGS; }
    public void setLastKnownPositionWGS(DBPoint position) { this.lastKnownPositionWGS = position; }
    public DBPoint getLastKnownMapCenterWGS() { return lastKnownMapCenterWGS; }
    public void setLastKnownMapCenterWGS(DBPoint center) { this.lastKnownMapCenterWGS = center; }
    public double getLastKnownMapScale() { return lastKnownMapScale; }
    public void setLastKnownMapScale(double scale) { this.lastKnownMapScale = scale; }

    public Intent createStartIntent(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("mapID", mapID.getRawValue());
        int[] rawIDs = new int[allMapIDs.size()];
        for (int i = 0; i < rawIDs.length; i++) rawIDs[i] = allMapIDs.get(i).getRawValue();
        bundle.putIntArray("mapIDs", rawIDs);
        bundle.putParcelableArrayList("waypoints", waypoints);
        bundle.putIntegerArrayList("routeLIDs", routeLIDs);
        putPoint(bundle, "position", lastKnownPositionWGS);
        putPoint(bundle, "center", lastKnownMapCenterWGS);
        bundle.putDouble("scale", lastKnownMapScale);
        bundle.putInt("order", order.getRawValue());
        Intent intent = new Intent(context, MapBuyActivity.class);
        intent.putExtra(KEY, bundle);
        return intent;
    }

    /** The parameters in the intent, or null when it holds none or an unknown map. */
    public static MapBuyActivityParameters createFromIntent(Intent intent) {
        Bundle bundle = intent != null ? intent.getBundleExtra(KEY) : null;
        if (bundle == null) return null;
        bundle.setClassLoader(MapBuyActivityParameters.class.getClassLoader());
        MapID mapID = MapID.createWithInt(bundle.getInt("mapID", -1));
        if (mapID == null) return null;
        FList<MapID> mapIDs = new FList<>();
        int[] rawIDs = bundle.getIntArray("mapIDs");
        if (rawIDs != null) {
            for (int raw : rawIDs) mapIDs.addIfNotNull(MapID.createWithInt(raw));
        }
        MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, mapIDs);
        ArrayList<Waypoint> waypoints = bundle.getParcelableArrayList("waypoints");
        if (waypoints != null) parameters.addWaypoints(waypoints);
        ArrayList<Integer> routeLIDs = bundle.getIntegerArrayList("routeLIDs");
        if (routeLIDs != null) parameters.addRoutesWithLIDs(routeLIDs);
        parameters.lastKnownPositionWGS = getPoint(bundle, "position");
        parameters.lastKnownMapCenterWGS = getPoint(bundle, "center");
        parameters.lastKnownMapScale = bundle.getDouble("scale", 0);
        parameters.order = MapBuyActivity.MapBuyActivityOrder.createWithRawValue(bundle.getInt("order", 0), MapBuyActivity.MapBuyActivityOrder.TILES_FIRST);
        return parameters;
    }

    private static void putPoint(Bundle bundle, String key, DBPoint point) {
        if (point != null) bundle.putDoubleArray(key, new double[]{point.x, point.y});
    }

    private static DBPoint getPoint(Bundle bundle, String key) {
        double[] xy = bundle.getDoubleArray(key);
        return xy != null && xy.length == 2 ? new DBPoint(xy[0], xy[1]) : null;
    }
}
