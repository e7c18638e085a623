package nl.teltevex.topogps.route;

/**
 * Where a route comes from: the user's own route database, or an app layer (a network route).
 */
public enum RouteKind {
    NORMAL, APP_LAYER
}
