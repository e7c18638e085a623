/*
 * Creates and places a MarkerIconView for each marker, building on the view pooling and adding in
 * MarkerViewManager. addMarker drops any view the marker already has, configures a fresh view from
 * the marker's icon, sizes it in pixels and centers it on the marker's screen point. removeMarker
 * detaches the view from both the layout and the marker. findClosestActiveIconViewNear searches
 * the active views for the nearest match inside a radius.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;

import androidx.core.util.Pair;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.tools.functional.Predicate;

public class MarkerIconViewManager extends MarkerViewManager<MarkerIconView> {

    private float pixelDensity;
    private Context context;

    public MarkerIconViewManager(Context context, float pixelDensity) {
        super(context);
        this.pixelDensity = pixelDensity;
        this.context = context;
    }

    @Override
    protected final MarkerIconView createNewMarkerViewInstance() {
        return new MarkerIconView(context, pixelDensity);
    }

    public void updatePositions(){
    }

    /**
     * A marker without an icon ends up with no view, since the old one is removed first. The
     * marker must have a point, because xy is used without a null check. Sizes become pixels, e.g.
     * a 24 by 24 point icon at density 2 gives 48 by 48.
     */
    @Override
    public void addMarker(Marker marker, int markerManagerID, boolean runOnUIThread){
        if (marker.getIconView() != null){
            removeMarker(marker, runOnUIThread);
        }
        MarkerIcon icon = marker.getIcon();
        if (icon == null) return;
        MarkerIconView thisMarkerView = getFreshMarkerViewInstance();
        thisMarkerView.setIcon(icon, false);
        thisMarkerView.setMinimumScale(marker.getMinimumScale());
        thisMarkerView.setMarkerIdentifier(marker.getMarkerIdentifier());
        thisMarkerView.setMarkerManagerID(markerManagerID);

        DBPoint xy = marker.get_xy();

        thisMarkerView.set_xy(xy);

        // Update screen position
        int pixelX = xy.rx();
        int pixelY = xy.ry();
        int iconWidthInPixels  = Math.round(icon.width  * pixelDensity);
        int iconHeightInPixels = Math.round(icon.height * pixelDensity);
        final MarkerLayout.CenterLayoutParams layoutParams = new MarkerLayout.CenterLayoutParams(
                iconWidthInPixels, iconHeightInPixels, pixelX, pixelY
        );

        // Add view to markerView tree and Layout
        marker.setIconView(thisMarkerView);
        addMarkerView(thisMarkerView, layoutParams, runOnUIThread, true);
    }

    @Override
    public void removeMarker(Marker marker, boolean runOnUIThread){
        if (marker.getIconView() != null){
            removeMarkerView(marker.getIconView(), runOnUIThread);
            marker.setIconView(null);
        }
    }


    /**
     * Returns the view nearest the target among those passing the predicate. Squared distances are
     * compared with the squared radius, and the test is strict, so radius 10 rejects a squared
     * distance of exactly 100. Returns null for a null target, for no active views, or when
     * nothing lies inside the radius.
     */
    public MarkerIconView findClosestActiveIconViewNear(DBPoint targetCoordinate, double radius, Predicate<MarkerIconView> predicate){
        if (targetCoordinate == null) return null;
        if (activeMarkerViews.size() == 0) return null;

        Pair<Double, MarkerIconView> closestDistanceAndView = activeMarkerViews
                .filter(predicate)
                .minimizeDoubleWithElement(
                        iconView -> {
                            DBPoint viewXY = iconView.get_xy();
                            if (viewXY == null) return Double.MAX_VALUE;
                            return Distance.euclideanSquared(viewXY, targetCoordinate);
                        }
                );
        if (closestDistanceAndView == null) return null;
        if (closestDistanceAndView.first == null) return null;

        MarkerIconView closestIconView = null;
        if (closestDistanceAndView.first < (radius * radius)) {
            closestIconView = closestDistanceAndView.second;
        }
        return closestIconView;
    }



}
