/*
 * Keeps the map's viewport state, namely scale, centre point in base-level map pixels and rotation
 * angle, and turns touches into changes of that state and into listener notifications.
 * onTouchEvent times long presses itself and passes every event on to a GestureDetector, which
 * yields taps, double taps and drags; drags move the centre and double taps zoom in. Scale and
 * centre changes made through the public methods end in boundsDidChange, which computes the
 * visible rectangle, tells listeners and redraws. Subclasses supply tile level, scale limits and
 * view size by overriding getLevel, constrainScale, viewWidth and viewHeight.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;

/**
 * Scrollable, zoomable and rotatable surface of the map: holds the scale (screen pixels per
 * base-level map pixel), the map point at the view centre and the rotation, turns touches into
 * taps, long presses and drags, and tells its listeners about them.
 */
public class MapScrollView extends FrameLayout {

    /**
     * Listeners are called in the order they were added, over a snapshot of the list.
     */
    public interface TileViewEventListener {
        void onFingerUp(int x, int y);
        void onFingerDown(int x, int y);
        void onDrag(int x, int y);
        void onZoomStart(double scale);
        void onZoomComplete(double scale);
        void onScaleChanged(double scale);
        void onPinchStart(int x, int y);
        void onPinch(int x, int y);
        void onPinchComplete(int x, int y);
        void onDetailLevelChanged();
        void onTap(Point screenPoint, Point touchPoint);
        void onDoubleTap(int x, int y);
        void onFling(int startX, int startY, int endX, int endY);
        void onFlingComplete(int x, int y);
        void onBoundsChanged(DBRect rect, boolean fromUserGesture);
        void onScrollChanged(int x, int y);
        void onRenderStart();
        void onRenderComplete();
        void didRotate();
    }

    /** Receives long presses on the map; xy is the pressed point in base-level map pixels. */
    public interface TileViewLongPressListener {
        boolean mapViewDidLongPress(DBPoint xy, double scale, int level);
    }

    public interface VerticalAnchorOffsetListener {
        void verticalAnchorOffsetDidChange(float offset);
    }

    /**
     * Example: at scale 0.5 a view 1000 pixels wide covers 2000 base-level map pixels.
     */
    protected double scale = 1;
    /**
     * Replaced by a new DBPoint on each change rather than changed in place, and getXYCenter hands
     * out a copy.
     */
    protected DBPoint xyCenter = new DBPoint(0, 0);
    /**
     * Absolute screen rotation in degrees; baseRotation is taken off when the user-facing angle is
     * read or set.
     */
    protected float rotationAngle = 0;
    protected float baseRotation = 0;
    protected boolean allowUserInteraction = true;

    private final ArrayList<TileViewEventListener> eventListeners = new ArrayList<>();
    private TileViewLongPressListener longPressListener;
    private VerticalAnchorOffsetListener verticalAnchorOffsetListener;
    /**
     * Milliseconds from finger down to a long press.
     */
    private int longPressTimeThreshold = 400;
    private final GestureDetector gestureDetector;

    public MapScrollView(Context context) {
        super(context);
        // A ViewGroup skips its own drawing by default; this turns it on.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down is what makes GestureDetector go on to report scrolls
                // and taps for this press.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Point p = new Point((int) e.getX(), (int) e.getY());
                for (TileViewEventListener l : listeners()) l.onTap(p, p);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (TileViewEventListener l : listeners()) l.onDoubleTap((int) e.getX(), (int) e.getY());
                // Listeners hear the double tap before the zoom, so they still see the old scale.
                zoomIn();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector gives the distance since the last event (previous minus
                // current), and turning it by the negative rotation and dividing by scale gives
                // map pixels, so the map follows the finger. Example: unrotated at scale 2, a
                // finger moving 10 pixels left gives dx = 10 and moves the centre 5 map pixels
                // right.
                double a = Math.toRadians(-rotationAngle);
                moveCenter((dx * Math.cos(a) - dy * Math.sin(a)) / scale, (dx * Math.sin(a) + dy * Math.cos(a)) / scale, true);
                for (TileViewEventListener l : listeners()) l.onDrag((int) e2.getX(), (int) e2.getY());
                return true;
            }
        });
        // Long presses are timed here, with the threshold the map view manager sets.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private boolean longPressPending = false;
    private float longPressX, longPressY;
    /**
     * Posted from ACTION_DOWN and runs after the threshold unless cancelLongPress removes it
     * first.
     */
    private final Runnable longPressRunnable = () -> {
        longPressPending = false;
        if (longPressListener == null) return;
        // The press is taken as a long press: its release is no tap.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, longPressX, longPressY, 0);
        MapScrollView.this.gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        // The press point is converted with the scale, centre and rotation current when the timer
        // fires.
        longPressListener.mapViewDidLongPress(xyFromScreen(longPressX, longPressY), scale, getLevel());
    };
    /**
     * A MOVE within touch slop of the press point keeps the long press pending; any other event, a
     * null event, or a move beyond slop cancels it. Example: with a slop of 24 pixels, a move 10
     * pixels away keeps the timer and one 30 pixels away stops it.
     */
    private void cancelLongPress(MotionEvent event) {
        if (!longPressPending) return;
        int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
        boolean moved = event != null && Math.hypot(event.getX() - longPressX, event.getY() - longPressY) > slop;
        if (event == null || moved || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            removeCallbacks(longPressRunnable);
            longPressPending = false;
        }
    }

    private ArrayList<TileViewEventListener> listeners() {
        // The copy lets a callback add or remove listeners while others are being notified,
        // without a ConcurrentModificationException.
        return new ArrayList<>(eventListeners);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down also means this view receives none of that gesture's later
        // events.
        if (!allowUserInteraction) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (TileViewEventListener l : listeners()) l.onFingerDown((int) event.getX(), (int) event.getY());
            longPressX = event.getX();
            longPressY = event.getY();
            longPressPending = true;
            // The down also reaches GestureDetector below, so a tap can still be recognised if the
            // timer is cancelled.
            postDelayed(longPressRunnable, longPressTimeThreshold);
        } else {
            cancelLongPress(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (TileViewEventListener l : listeners()) l.onFingerUp((int) event.getX(), (int) event.getY());
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    // ----- listeners

    public void addTileViewEventListener(TileViewEventListener listener) {
        // A listener added twice would be notified twice per event, so duplicates are ignored.
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    public void removeTileViewEventListener(TileViewEventListener listener) {
        eventListeners.remove(listener);
    }

    public void setTileViewLongPressListener(TileViewLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void setLongPressTimeThreshold(int longPressTimeThreshold) {
        this.longPressTimeThreshold = longPressTimeThreshold;
    }

    public void setVerticalAnchorOffsetListener(VerticalAnchorOffsetListener listener) {
        this.verticalAnchorOffsetListener = listener;
        // A newly set listener hears an offset of 0 at once.
        if (listener != null) listener.verticalAnchorOffsetDidChange(0);
    }

    public void setAllowUserInteraction(boolean allowUserInteraction) {
        this.allowUserInteraction = allowUserInteraction;
    }

    // ----- scale, centre and bounds

    /** The level of detail shown at the current scale; overridden by views that know their map. */
    public int getLevel() {
        return 0;
    }

    public double getScale() {
        return scale;
    }

    /** Clamps a requested scale; overridden by views that know their map. */
    protected double constrainScale(double scale) {
        return scale;
    }

    public DBPoint getXYCenter() {
        return new DBPoint(xyCenter.x, xyCenter.y);
    }

    public void setXYCenter(DBPoint xy, double scale) {
        setScaleInternal(scale);
        xyCenter = new DBPoint(xy.x, xy.y);
        boundsDidChange(false);
    }

    public void setXYCenter(DBPoint xy) {
        setXYCenter(xy, scale);
    }

    /** Sets the scale, keeping the map point at the view centre. */
    public void setScaleFromCenter(double scale) {
        setScaleInternal(scale);
        boundsDidChange(false);
    }

    public void zoomIn() {
        zoomWithFactor(2);
    }

    public void zoomOut() {
        zoomWithFactor(0.5);
    }

    private void zoomWithFactor(double factor) {
        for (TileViewEventListener l : listeners()) l.onZoomStart(scale);
        setScaleFromCenter(scale * factor);
        for (TileViewEventListener l : listeners()) l.onZoomComplete(scale);
    }

    private void setScaleInternal(double newScale) {
        // The level is read before the scale changes so onDetailLevelChanged fires only when the
        // level really moves; a constrained scale equal to the current one returns with no
        // notifications. Callers follow with boundsDidChange, as setXYCenter and
        // setScaleFromCenter do.
        int oldLevel = getLevel();
        double constrained = constrainScale(newScale);
        if (constrained == scale) return;
        scale = constrained;
        for (TileViewEventListener l : listeners()) l.onScaleChanged(scale);
        if (getLevel() != oldLevel) {
            for (TileViewEventListener l : listeners()) l.onDetailLevelChanged();
        }
    }

    protected void moveCenter(double dx, double dy, boolean fromUserGesture) {
        xyCenter = new DBPoint(xyCenter.x + dx, xyCenter.y + dy);
        // Passes the centre in pixels of the scaled map, rounded: centre (100.4, 50) at scale 2
        // gives (201, 100).
        for (TileViewEventListener l : listeners()) l.onScrollChanged((int) Math.round(xyCenter.x * scale), (int) Math.round(xyCenter.y * scale));
        boundsDidChange(fromUserGesture);
    }

    protected void boundsDidChange(boolean fromUserGesture) {
        DBRect bounds = getXYBounds();
        for (TileViewEventListener l : listeners()) l.onBoundsChanged(bounds, fromUserGesture);
        // Listeners get the new bounds before the redraw is requested.
        invalidate();
    }

    /** Width of the view, or the estimate given before the first layout. */
    protected int viewWidth() {
        return getWidth();
    }

    protected int viewHeight() {
        return getHeight();
    }

    /** The rectangle of base-level map pixels that the (unrotated) view shows. */
    public DBRect getXYBounds() {
        // Half the view size in map pixels: a view 1080 pixels wide at scale 2 spans 540 map
        // pixels, 270 each side of the centre. Rotation is not taken into account.
        double halfWidth = viewWidth() / (2 * scale);
        double halfHeight = viewHeight() / (2 * scale);
        return new DBRect(xyCenter.x - halfWidth, xyCenter.y - halfHeight, xyCenter.x + halfWidth, xyCenter.y + halfHeight);
    }

    /** Shows rect (base-level map pixels) so that it fills the given fraction of the view. */
    public void setXYBounds(DBRect rect, double fraction) {
        // The 1e-9 floor keeps a zero-width or zero-height rect from dividing by zero, and the
        // smaller of the two scales makes both sides fit. Example: a 1000 by 500 rect in a 1000 by
        // 1000 view at fraction 0.9 gives min(0.9, 1.8) = 0.9, which then goes through
        // constrainScale.
        double width = Math.max(rect.right - rect.left, 1e-9);
        double height = Math.max(rect.bottom - rect.top, 1e-9);
        double newScale = Math.min(viewWidth() * fraction / width, viewHeight() * fraction / height);
        setXYCenter(new DBPoint((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2), newScale);
    }

    /** Converts a point on the screen to base-level map pixels (rotation about the view centre undone). */
    public DBPoint xyFromScreen(double screenX, double screenY) {
        return getRotableLayer().xyFromParentCoordinates(new DBPoint(screenX, screenY));
    }

    // ----- rotation

    /** The layer that rotates with the map; converts screen points to map pixels. */
    public class RotableLayer {
        /**
         * Takes the point relative to the view centre, turns it by the negative rotation, divides
         * by scale and adds the map centre. Example: no rotation, scale 2, view 200 by 200, centre
         * (500, 500): screen (150, 100) gives (525, 500).
         */
        public DBPoint xyFromParentCoordinates(DBPoint screenPoint) {
            double cx = viewWidth() / 2.0;
            double cy = viewHeight() / 2.0;
            double angle = Math.toRadians(-(rotationAngle));
            double dx = screenPoint.x - cx;
            double dy = screenPoint.y - cy;
            double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
            double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
            return new DBPoint(xyCenter.x + rx / scale, xyCenter.y + ry / scale);
        }
    }

    private final RotableLayer rotableLayer = new RotableLayer();

    public RotableLayer getRotableLayer() {
        return rotableLayer;
    }

    public void setRotationAnchorAtCenter() {
        // Rotation always turns about the view centre in this view.
    }

    public float getRotationAngleRelativeToBaseRotation() {
        return rotationAngle - baseRotation;
    }

    public void setRotationAngleRelativeToBaseRotation(float angle, boolean animated) {
        // Listeners hear didRotate and the view redraws; the bounds are not recomputed, since
        // getXYBounds does not use rotation.
        rotationAngle = baseRotation + angle;
        for (TileViewEventListener l : listeners()) l.didRotate();
        invalidate();
    }

    /** Angle of true north on the screen, clockwise from the screen top, in degrees. */
    public double getTrueNorthAngleAtCenterInDegreesRelativeToScreenTop() {
        // The raw rotation angle, base rotation included.
        return rotationAngle;
    }

    // ----- life cycle

    protected void notifyRender() {
        // Start and complete are sent together, one right after the other.
        for (TileViewEventListener l : listeners()) l.onRenderStart();
        for (TileViewEventListener l : listeners()) l.onRenderComplete();
    }

    public void destroy() {
        // After this no listener of any kind is notified by this view.
        eventListeners.clear();
        longPressListener = null;
        verticalAnchorOffsetListener = null;
    }
}
