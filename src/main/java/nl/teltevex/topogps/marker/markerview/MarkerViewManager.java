/*
 * Subclasses build the views and implement addMarker and removeMarker with
 * getFreshMarkerViewInstance, addMarkerView and removeMarkerView. This base class keeps the marker
 * list, the active views, the pool and the current scale. The lists change at once on the calling
 * thread, while changes to the layout may be posted to the main thread.
 */
package nl.teltevex.topogps.marker.markerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * Keeps the markers of a map view and one view per marker in a MarkerLayout (positions in
 * base-level map pixels). Views are reused from a pool; a marker is shown only at scales from its
 * minimum scale up.
 */
public abstract class MarkerViewManager<V extends View & MarkerView> {

    /**
     * Views now shown for a marker; a view is moved to the pool when it is removed.
     */
    protected final FList<V> activeMarkerViews = new FList<>();
    /**
     * Views that were removed from the layout, kept for reuse instead of being created again.
     */
    private final ArrayList<V> pool = new ArrayList<>();
    private final FList<Marker> markers = new FList<>();
    private final MarkerLayout layout;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private MarkerStackPosition markerStackPosition = MarkerStackPosition.TOP;
    /**
     * Compared with each view's minimum scale: a view is visible when the scale is at least its
     * minimum.
     */
    private double scale = 1;
    /**
     * Starts at 1 and goes up by one for each marker that addMarkers adds; clear does not reset
     * it.
     */
    private int nextMarkerManagerID = 1;

    public MarkerViewManager(Context context) {
        layout = new MarkerLayout(context);
    }

    public MarkerLayout getLayout() {
        return layout;
    }

    protected abstract V createNewMarkerViewInstance();

    public abstract void addMarker(Marker marker, int markerManagerID, boolean runOnUIThread);

    public abstract void removeMarker(Marker marker, boolean runOnUIThread);

    /**
     * Takes the last pooled view, which an ArrayList removes cheaply, and creates a new view only
     * when the pool is empty.
     */
    protected V getFreshMarkerViewInstance() {
        if (!pool.isEmpty()) return pool.remove(pool.size() - 1);
        return createNewMarkerViewInstance();
    }

    protected void addMarkerView(V view, MarkerLayout.CenterLayoutParams params, boolean runOnUIThread, boolean updateVisibility) {
        activeMarkerViews.add(view);
        // For example, at scale 0.5 a view with minimum scale 1 starts INVISIBLE, and at scale 1
        // it is VISIBLE.
        if (updateVisibility) view.setVisibility(scale >= view.getMinimumScale() ? View.VISIBLE : View.INVISIBLE);
        // Read now because the runnable may run later, after addMarkers has restored the previous
        // stack position.
        final boolean atBottom = markerStackPosition == MarkerStackPosition.BOTTOM;
        run(() -> {
            // Android's addView throws if the child already has a parent, so a view that is still
            // attached is not added again.
            if (view.getParent() != null) return;
            if (atBottom) {
                // Index 0 puts the view below all existing children, which are drawn after it.
                layout.addView(view, 0, params);
            } else {
                layout.addView(view, params);
            }
        }, runOnUIThread);
    }

    protected void removeMarkerView(V view, boolean runOnUIThread) {
        activeMarkerViews.remove(view);
        pool.add(view);
        run(() -> layout.removeView(view), runOnUIThread);
    }

    private void run(Runnable runnable, boolean runOnUIThread) {
        // Posts only when asked to and when not already on the main thread; otherwise it runs at
        // once on the caller's thread.
        if (runOnUIThread && Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void setMarkerStackPosition(MarkerStackPosition markerStackPosition) {
        this.markerStackPosition = markerStackPosition;
    }

    public void addMarkers(List<Marker> newMarkers, boolean runOnUIThread, MarkerStackPosition stackPosition) {
        // The given position applies only to this batch and is restored afterwards.
        MarkerStackPosition previous = markerStackPosition;
        markerStackPosition = stackPosition;
        for (Marker marker : newMarkers) {
            markers.add(marker);
            addMarker(marker, nextMarkerManagerID++, runOnUIThread);
        }
        markerStackPosition = previous;
    }

    public void removeMarkers(Predicate<Marker> predicate, boolean runOnUIThread) {
        for (Marker marker : markers.filter(predicate)) {
            markers.remove(marker);
            removeMarker(marker, runOnUIThread);
        }
    }

    public FList<Marker> getMarkers() {
        return new FList<>(markers);
    }

    /** Called by the map view when its scale changes. */
    public void setScale(double scale) {
        this.scale = scale;
        // Not posted: the visibilities change on the calling thread.
        updateMarkerVisibilities(false);
    }

    public void updateMarkerVisibilities(boolean runOnUIThread) {
        // The visibility is computed now from the current scale, even if setting it is posted for
        // later.
        for (V view : new ArrayList<>(activeMarkerViews)) {
            int visibility = scale >= view.getMinimumScale() ? View.VISIBLE : View.INVISIBLE;
            run(() -> view.setVisibility(visibility), runOnUIThread);
        }
    }

    /** Copies each marker's minimum scale to its view again and refreshes visibility. */
    public void updateMinimumScales() {
        // Markers without an icon view are skipped.
        for (Marker marker : markers) {
            if (marker.getIconView() != null) marker.getIconView().setMinimumScale(marker.getMinimumScale());
        }
        updateMarkerVisibilities(true);
    }

    public void clear() {
        // Unlike removeMarkers, the layout changes always run on the calling thread.
        for (Marker marker : new ArrayList<>(markers)) removeMarker(marker, false);
        markers.clear();
    }
}
