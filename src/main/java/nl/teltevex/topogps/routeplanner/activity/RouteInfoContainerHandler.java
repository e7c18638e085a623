/*
 * Adds one text view to the given container when constructed. On each setRoute it fills that view
 * with a label and the route's total track length, formatted by the supplied formatter. destroy
 * takes the view out again and clears the container, after which setRoute does nothing.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;

/** Shows the length of a planned or generated route in a container. */
public class RouteInfoContainerHandler {

    private ViewGroup container;
    private final SystemOfMeasurementFormatter formatter;
    private final TextView lengthView;
    protected Activity parentActivity;

    public RouteInfoContainerHandler(ViewGroup container, MapViewManager mapViewManager, SystemOfMeasurementFormatter formatter) {
        this.container = container;
        this.formatter = formatter;
        this.lengthView = new TextView(container.getContext());
        lengthView.setPadding(16, 8, 16, 8);
        container.addView(lengthView);
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setRoute(Route route) {
        if (container == null) return;
        // A null route is shown as a length of zero, formatted like any other length.
        double lengthInKM = route == null ? 0 : route.getTracks().computeLengthInKM();
        lengthView.setText(container.getResources().getString(R.string.routePlan_length) + ": " + formatter.formatLength(lengthInKM).getDescription());
    }

    public void destroy() {
        parentActivity = null;
        // The view is removed while container is still set; clearing container afterwards makes
        // later setRoute calls return at once.
        if (container != null) container.removeView(lengthView);
        container = null;
    }
}
