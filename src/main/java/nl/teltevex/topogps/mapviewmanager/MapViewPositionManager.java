/*
 * Ties the device's location and compass to one map view: ExtendedLocationListener and
 * CompassListener callbacks move the position marker, re-centre and rotate the map. Each location
 * update goes to the to-go distance manager, then updateMarker places the marker in map
 * coordinates and sizes its accuracy circle from the stored scale. The marker lives in the map
 * view's marker layout, so on a base-layer change it must be removed with willChangeBaseLayer and
 * added to the new view with setMapView. Auto-centring and auto-rotating are flags checked on each
 * update; the listener hears only real changes of them.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.compass.CompassListener;
import nl.teltevex.topogps.location.compass.SensorAccuracy;
import nl.teltevex.topogps.location.compass.SensorType;
import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.PositionMarkerColor;

/**
 * The current position on a map view: a position marker (with an accuracy circle when wanted)
 * placed at each new location, auto-centring on the location and auto-rotating the map to the
 * heading when switched on, and the distance still to go along the selected route.
 */
public class MapViewPositionManager implements ExtendedLocationListener, CompassListener {

    /** The dot at the current position; the accuracy circle is drawn around it when shown. */
    public static class PositionMarker extends View {
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint accuracy = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * In screen pixels; 0 or less draws no accuracy circle.
         */
        private float accuracyRadiusInPixels = 0;

        public PositionMarker(Context context) {
            super(context);
            fill.setColor(Color.rgb(0, 110, 255));
            accuracy.setColor(Color.argb(50, 0, 110, 255));
        }

        void setColor(PositionMarkerColor color) {
            fill.setColor(Color.rgb(0, 110, 255));
            invalidate();
        }

        void setAccuracyRadiusInPixels(float radius) {
            accuracyRadiusInPixels = radius;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            // The circle is clipped to half the smaller side of the view: with a 96-pixel view a
            // 200-pixel accuracy is drawn with radius 48.
            if (accuracyRadiusInPixels > 0) canvas.drawCircle(cx, cy, Math.min(accuracyRadiusInPixels, Math.min(cx, cy)), accuracy);
            // The dot's radius is an eighth of the smaller side, 12 pixels in a 96-pixel view.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) / 4f, fill);
        }
    }

    private final PositionMarker positionMarker;
    private final ToGoDistanceManager toGoDistanceManager = new ToGoDistanceManager();
    private final float pixelDensity;
    private MapView mapView;
    private ExtendedLocation lastKnownLocation;
    private boolean autoCenterOnLocation = false;
    private boolean autoRotateToDirection = false;
    private boolean showAccuracyView = false;
    private double scale = 1;
    private MapViewPositionManagerAutoCenterAndRotateListener autoCenterAndRotateListener;

    public MapViewPositionManager(Context context, MapView mapView) {
        // The density is taken from the first view only and keeps sizing the marker for later
        // views.
        this.pixelDensity = mapView.getPixelDensity();
        this.positionMarker = new PositionMarker(context);
        // Hidden until updateMarker has a usable location to place it at.
        this.positionMarker.setVisibility(View.INVISIBLE);
        setMapView(mapView);
    }

    public View getPositionMarker() { return positionMarker; }
    public ToGoDistanceManager getToGoDistanceManager() { return toGoDistanceManager; }
    public ExtendedLocation getLastKnownLocation() { return lastKnownLocation; }
    public boolean isAutoCenterOnLocation() { return autoCenterOnLocation; }
    public boolean isAutoRotateToDirection() { return autoRotateToDirection; }

    public void setAutoCenterAndRotateListener(MapViewPositionManagerAutoCenterAndRotateListener listener) {
        this.autoCenterAndRotateListener = listener;
    }

    public void setPositionMarkerColor(PositionMarkerColor color) {
        positionMarker.setColor(color);
    }

    public void setShowAccuracyView(boolean showAccuracyView) {
        this.showAccuracyView = showAccuracyView;
        updateMarker();
    }

    public void setScale(double scale) {
        this.scale = scale;
        updateMarker();
    }

    public void setAutoCenterOnLocation(boolean on) {
        if (autoCenterOnLocation == on) return;
        autoCenterOnLocation = on;
        // Switching on centres at once on the last known location instead of waiting for the next
        // update.
        if (on) centerOnLocation();
        // Reached only on a real change, because setting the same value returns earlier.
        if (autoCenterAndRotateListener != null) autoCenterAndRotateListener.mapViewManagerDidSetAutoCenterOnLocation(on);
    }

    /** Rotating to the heading; bottomOffsetInPixels is the part of the screen bottom covered by other views. */
    public void setAutoRotateToDirection(boolean on, boolean animated, int bottomOffsetInPixels) {
        if (autoRotateToDirection == on) return;
        autoRotateToDirection = on;
        // Switching off turns the map back to its base rotation; switching on waits for the next
        // compass heading.
        if (!on && mapView != null) mapView.setRotationAngleRelativeToBaseRotation(0, animated);
        if (autoCenterAndRotateListener != null) autoCenterAndRotateListener.mapViewManagerDidSetAutoRotateToDirection(on);
    }

    // ----- base layer

    public void willChangeBaseLayer() {
        // The marker can only be in one parent, so it is detached from the old layout before being
        // added to another.
        if (positionMarker.getParent() instanceof MarkerLayout) ((MarkerLayout) positionMarker.getParent()).removeView(positionMarker);
    }

    public void setMapView(MapView mapView) {
        willChangeBaseLayer();
        this.mapView = mapView;
        int size = Math.round(48 * pixelDensity);
        // Added at (0, 0) as a square of 48 points; updateMarker then moves it to the position.
        mapView.getMarkerManager().getLayout().addView(positionMarker, new MarkerLayout.CenterLayoutParams(size, size, 0, 0));
        // The new map has its own scale, and the accuracy radius depends on it.
        this.scale = mapView.getScale();
        updateMarker();
    }

    // ----- location and heading

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        lastKnownLocation = extendedLocation;
        // A null location is passed on as a null position.
        toGoDistanceManager.updatePosition(extendedLocation == null ? null : extendedLocation.getPositionWGS());
        updateMarker();
        // Centring comes after the marker update, so the marker is already placed for the new
        // centre.
        if (autoCenterOnLocation) centerOnLocation();
    }

    @Override
    public void didUpdateCompasHeading(float angle) {
        // The heading is negated so that the direction of travel points up on screen.
        if (autoRotateToDirection && mapView != null) mapView.setRotationAngleRelativeToBaseRotation(-angle, false);
    }

    @Override
    public void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy) {
    }

    private void centerOnLocation() {
        if (mapView == null || lastKnownLocation == null) return;
        mapView.setWGSCenter(lastKnownLocation.getPositionWGS());
    }

    private void updateMarker() {
        // Without a view, a location or a WGS position the marker is hidden rather than left at a
        // stale place.
        if (mapView == null || lastKnownLocation == null || lastKnownLocation.getPositionWGS() == null) {
            positionMarker.setVisibility(View.INVISIBLE);
            return;
        }
        DBPoint xy = mapView.getCoordinate().xyFromWGS(lastKnownLocation.getPositionWGS());
        MarkerLayout.CenterLayoutParams params = (MarkerLayout.CenterLayoutParams) positionMarker.getLayoutParams();
        // The existing layout parameters are changed and set again, which makes the layout place
        // the marker anew.
        params.x = xy.rx();
        params.y = xy.ry();
        positionMarker.setLayoutParams(params);
        Location location = lastKnownLocation.getLocation();
        float radius = 0;
        if (showAccuracyView && location != null && location.hasAccuracy()) {
            // Metres to map pixels, then to screen pixels: 20 m with pixelInMeter 2 is 10 map
            // pixels, and scale 1.5 makes 15.
            radius = (float) (location.getAccuracy() / mapView.getMap().getProjectionParameters().pixelInMeter * scale);
        }
        positionMarker.setAccuracyRadiusInPixels(radius);
        positionMarker.setVisibility(View.VISIBLE);
    }
}
