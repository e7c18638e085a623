package nl.teltevex.topogps.route;

/** Hears about routes added to, removed from and tapped on the map. */
public interface RouteManagerListener {
    void routeManagerDidPressRoute(RouteIdentifier routeIdentifier);
    void routeManagerDidAdd(Route route);
    void routeManagerDidRemoveRoute(RouteIdentifier routeIdentifier);
}
