/*
 * Records, in public lists that tests read once parsing is done, every route, waypoint batch,
 * batch title and style the parser reports. Nothing is ever cleared, so the lists keep growing
 * across calls.
 */
package nl.teltevex.topogps.dataimpexp.dataformats;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/** Keeps what a parser hands over; styles are mapped to "app-" + their id. */
public class RecordingParserListener implements ParserListener {
    public final FList<Route> routes = new FList<>();
    public final FList<Waypoint> waypoints = new FList<>();
    public final FList<String> waypointTitles = new FList<>();
    public final FList<WaypointStyle> styles = new FList<>();

    @Override
    public void parserDidReadRoute(Route route) {
        routes.add(route);
    }

    @Override
    public void parserDidReadWaypoints(FList<Waypoint> waypoints, String title) {
        this.waypoints.addAll(waypoints);
        // One title per call, so waypointTitles counts batches while waypoints holds all of their
        // points merged in call order.
        waypointTitles.add(title);
    }

    @Override
    public FMap<String, String> parserDidReadWaypointStyles(FList<WaypointStyle> waypointStyles) {
        styles.addAll(waypointStyles);
        FMap<String, String> map = new FMap<>();
        for (WaypointStyle style : waypointStyles) {
            // A style with uniqueID "blue" maps to "app-blue", the styleID the KML test then
            // expects on the waypoint that uses it.
            map.put(style.uniqueID, "app-" + style.uniqueID);
        }
        return map;
    }
}
