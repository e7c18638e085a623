/*
 * Reasons a track could not be calculated, each with a user-facing message from the string
 * resources.
 */
package nl.teltevex.topogps.routeplanner.calculator;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;

/** Why a track could not be calculated. */
public enum RouteCalculatorError {
    NO_INTERNET,
    NO_ROUTE_FOUND,
    SERVER_ERROR;

    public String getDescription(Resources resources) {
        switch (this) {
            case NO_INTERNET: return resources.getString(R.string.planner_error_noInternet);
            case NO_ROUTE_FOUND: return resources.getString(R.string.planner_error_noRouteFound);
            // SERVER_ERROR and any constant without its own case get the server message.
            default: return resources.getString(R.string.planner_error_server);
        }
    }
}
