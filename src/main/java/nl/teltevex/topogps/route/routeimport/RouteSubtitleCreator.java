package nl.teltevex.topogps.route.routeimport;

import android.content.res.Resources;

import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.track.height.RouteHeightSummary;
import nl.teltevex.topogps.route.track.height.RouteTracksHeightSummaryComputer;

/**
 * The one-line summary under a route's title: length, then ascent and descent when the tracks
 * have heights (measured altitude preferred over terrain elevation), e.g. "12.3 km, ↑ 120 m, ↓ 80 m".
 */
public class RouteSubtitleCreator {

    public RouteSubtitleCreator(Resources resources) {
    }

    /** Null for a folder. */
    public String makeSubtitleForRouteDetails(Route route, SystemOfMeasurementFormatter formatter) {
        if (route.isFolder()) {
            return null;
        }
        double lengthInKM = route.getTracks().computeLengthInKM();
        StringBuilder subtitle = new StringBuilder(formatter.formatLength(lengthInKM).getDescription());
        RouteTracksHeightSummaryComputer computer = new RouteTracksHeightSummaryComputer(route.getTracks());
        RouteHeightSummary summary = computer.computeAltitudeSummary();
        if (summary == null || summary.ascent == null) {
            summary = computer.computeElevationSummary();
        }
        if (summary != null && summary.ascent != null && summary.descent != null) {
            subtitle.append(", \u2191 ").append(formatter.formatAltitude(summary.ascent.totalInMeters).getDescription());
            subtitle.append(", \u2193 ").append(formatter.formatAltitude(summary.descent.totalInMeters).getDescription());
        }
        return subtitle.toString();
    }
}
