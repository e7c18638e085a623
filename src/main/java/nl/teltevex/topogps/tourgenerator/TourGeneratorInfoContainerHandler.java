/*
 * Passes its container, map view manager and formatter to RouteInfoContainerHandler unchanged and
 * adds nothing of its own, so everything shown comes from that class.
 */
package nl.teltevex.topogps.tourgenerator;

import android.view.ViewGroup;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.routeplanner.activity.RouteInfoContainerHandler;

/** Shows the length of the generated tour. */
public class TourGeneratorInfoContainerHandler extends RouteInfoContainerHandler {

    public TourGeneratorInfoContainerHandler(ViewGroup container, MapViewManager mapViewManager, SystemOfMeasurementFormatter formatter) {
        super(container, mapViewManager, formatter);
    }
}
