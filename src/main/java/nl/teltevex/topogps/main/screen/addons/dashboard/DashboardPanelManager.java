/*
 * Stacks four panels in one FrameLayout and shows only the one at activePanelIndex. Setters and
 * the location and to-go callbacks store raw values and then call layout. layout formats every
 * stored value with the current system of measurement and angle format, and reapplies the
 * visibility. The coordinate panel is the exception: it is fed by setPositionWGS and formats
 * itself. setPanel wraps the index, applies the visibility and tells the DashboardPanelListener,
 * whereas layout never notifies that listener.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.AngleFormatter;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The dashboard panels, one shown at a time: routes (0), recording (1), coordinates (2) and
 * position (3). A tap on a panel shows the next one. Values are kept in base units (km, seconds,
 * m/s) and formatted again when the units change; NaN shows a dash.
 */
public class DashboardPanelManager implements ToGoDistanceManager.Listener {

    /**
     * These constants index into panels and match the order in which the constructor adds the
     * panels, so the two must change together.
     */
    public static final int ROUTE_PANEL      = 0;
    public static final int RECORD_PANEL     = 1;
    public static final int COORDINATE_PANEL = 2;
    public static final int POSITION_PANEL   = 3;

    private final FrameLayout container;
    private final FList<DashboardPanel> panels = new FList<>();
    private final DashboardCoordinatePanel coordinatePanel;
    private DashboardPanelListener dashboardPanelListener = null;
    private int activePanelIndex = 0;

    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
    private AngleFormat angleFormat = AngleFormat.DEGREES;

    /**
     * All values start unknown, so a new dashboard shows a dash in every cell until real values
     * arrive.
     */
    private double routeDistance   = Double.NaN;
    private double plannedDistance = Double.NaN;
    private double toGoDistance    = Double.NaN;
    private double recordTime      = Double.NaN;
    private double recordDistance  = Double.NaN;
    private double recordAverageSpeed = Double.NaN;
    private double recordMaximumSpeed = Double.NaN;
    private double speed           = Double.NaN;
    private double altitude        = Double.NaN;
    private double course          = Double.NaN;

    public DashboardPanelManager(Context context, DashboardPanel.Modus modus, DisplayCoordinates displayCoordinates) {
        Resources res = context.getResources();
        container = new FrameLayout(context);
        // The route panel's cells are 0 route, 1 planned and 2 to go, matching the indexes layout
        // writes to.
        panels.add(new DashboardPanel(context, modus, res.getString(R.string.dashboard_route), res.getString(R.string.dashboard_planned), res.getString(R.string.dashboard_toGo)));
        // The record panel has four cells, which layout fills in the order time, distance, average
        // speed and maximum speed.
        panels.add(new DashboardPanel(context, modus, res.getString(R.string.dashboard_recordTime), res.getString(R.string.dashboard_recordDistance),
                res.getString(R.string.dashboard_averageSpeed), res.getString(R.string.dashboard_maximumSpeed)));
        coordinatePanel = new DashboardCoordinatePanel(context, modus, displayCoordinates);
        panels.add(coordinatePanel);
        panels.add(new DashboardPanel(context, modus, res.getString(R.string.dashboard_speed), res.getString(R.string.dashboard_altitude), res.getString(R.string.dashboard_course)));
        // Every panel goes into the same FrameLayout, stacked on top of each other, so only
        // visibility decides which one shows. A tap moves every panel except the coordinate panel
        // on to the next one.
        for (DashboardPanel panel : panels) {
            if (panel != coordinatePanel) {
                panel.setOnClickListener(v -> setPanel(activePanelIndex + 1));
            }
            container.addView(panel);
        }
        // The coordinate panel's own tap changes the coordinate system; a long press moves on.
        coordinatePanel.setOnLongClickListener(v -> {
            setPanel(activePanelIndex + 1);
            return true;
        });
        // Fills every formatted cell with a dash and shows panel 0; no listener is set yet, so
        // nobody is notified.
        layout();
    }

    public View getView() {
        return container;
    }

    public void setDashboardPanelListener(DashboardPanelListener listener) {
        this.dashboardPanelListener = listener;
    }

    public DashboardCoordinatePanel getCoordinatePanel() {
        return coordinatePanel;
    }

    public int getActivePanelIndex() {
        return activePanelIndex;
    }

    public void setPanel(int index) {
        setPanel(index, true);
    }

    /**
     * Indexes wrap around the panel count (negative ones start at 0). The listener is told of
     * every change of panel.
     */
    public void setPanel(int index, boolean animated) {
        // With four panels, index 4 gives 0 and index 6 gives 2. The listener is called on each
        // call, even when the index does not change.
        activePanelIndex = index < 0 ? 0 : index % panels.size();
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setVisibility(i == activePanelIndex ? View.VISIBLE : View.GONE);
        }
        if (dashboardPanelListener != null) {
            dashboardPanelListener.didSelectDashboardPanel(activePanelIndex);
        }
    }

    public int getCoordinatePanelIndex() {
        return coordinatePanel.getCoordinateIndex();
    }

    public void setCoordinatePanelIndex(int index) {
        coordinatePanel.setCoordinateIndex(index);
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
        layout();
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        this.angleFormat = angleFormat;
        layout();
    }

    public void setRouteDistance(double lengthInKM) {
        routeDistance = lengthInKM;
        layout();
    }

    public void setPlannedDistance(double lengthInKM) {
        plannedDistance = lengthInKM;
        layout();
    }

    public void setRecordTime(double timeInSeconds) {
        recordTime = timeInSeconds;
        layout();
    }

    public void setRecordDistance(double lengthInKM) {
        recordDistance = lengthInKM;
        layout();
    }

    /** m/s */
    public void setRecordAverageSpeed(double speed) {
        recordAverageSpeed = speed;
        layout();
    }

    /** m/s */
    public void setRecordMaximumSpeed(double speed) {
        recordMaximumSpeed = speed;
        layout();
    }

    public void setPositionWGS(DBPoint positionWGS, GPoint truePoint) {
        coordinatePanel.setPosition(positionWGS, truePoint);
    }

    /**
     * Fills the position panel: speed, altitude above mean sea level and course, each only when
     * the fix has it.
     */
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        Location location = extendedLocation == null ? null : extendedLocation.getLocation();
        // Location gives speed and bearing as floats, which are widened to double. A null
        // extendedLocation, or a fix without the value, sets it to NaN, which shows as a dash.
        speed = location != null && location.hasSpeed() ? location.getSpeed() : Double.NaN;
        course = location != null && location.hasBearing() ? location.getBearing() : Double.NaN;
        // Altitude comes from ExtendedLocation rather than Location, and it has its own
        // availability check.
        altitude = extendedLocation != null && extendedLocation.hasAltitudeAboveMeanSeaLevel() ? extendedLocation.getAltitudeAboveMeanSeaLevel() : Double.NaN;
        layout();
    }

    @Override
    public void didUpdateToGoDistance(double distanceInKM) {
        // ToGoDistanceManager calls this whenever its listener, planned route, position or route
        // set changes, and the value may be NaN.
        toGoDistance = distanceInKM;
        layout();
    }

    /**
     * Writes all values into the panels and shows the active one.
     */
    public void layout() {
        // A new formatter is created on each call, so it always uses the current system of
        // measurement.
        SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        panels.get(ROUTE_PANEL).setValue(0, formatLength(formatter, routeDistance));
        panels.get(ROUTE_PANEL).setValue(1, formatLength(formatter, plannedDistance));
        panels.get(ROUTE_PANEL).setValue(2, formatLength(formatter, toGoDistance));
        panels.get(RECORD_PANEL).setValue(0, formatDuration(recordTime));
        panels.get(RECORD_PANEL).setValue(1, formatLength(formatter, recordDistance));
        // Speeds are stored in m/s, and only the formatter turns them into display text.
        panels.get(RECORD_PANEL).setValue(2, Double.isNaN(recordAverageSpeed) ? null : formatter.formatSpeed(recordAverageSpeed).getDescription());
        panels.get(RECORD_PANEL).setValue(3, Double.isNaN(recordMaximumSpeed) ? null : formatter.formatSpeed(recordMaximumSpeed).getDescription());
        panels.get(POSITION_PANEL).setValue(0, Double.isNaN(speed) ? null : formatter.formatSpeed(speed).getDescription());
        panels.get(POSITION_PANEL).setValue(1, Double.isNaN(altitude) ? null : formatter.formatAltitude(altitude).getDescription());
        // Course is formatted with the angle format, not with the system of measurement.
        panels.get(POSITION_PANEL).setValue(2, Double.isNaN(course) ? null : AngleFormatter.format(course, angleFormat).getDescription());
        // The visibility is reapplied on each call, so it stays in line with activePanelIndex even
        // though the listener is not told.
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setVisibility(i == activePanelIndex ? View.VISIBLE : View.GONE);
        }
    }

    private static String formatLength(SystemOfMeasurementFormatter formatter, double lengthInKM) {
        return Double.isNaN(lengthInKM) ? null : formatter.formatLength(lengthInKM).getDescription();
    }

    /**
     * h:mm:ss, e.g. 3725 s gives 1:02:05; NaN gives null.
     */
    static String formatDuration(double timeInSeconds) {
        if (Double.isNaN(timeInSeconds)) {
            return null;
        }
        // The time is first rounded to whole seconds, so 59.6 s becomes 60 and shows 0:01:00.
        // Hours do not wrap, so 90000 s gives 25:00:00. Locale.US keeps the digits ASCII.
        long s = Math.round(timeInSeconds);
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
