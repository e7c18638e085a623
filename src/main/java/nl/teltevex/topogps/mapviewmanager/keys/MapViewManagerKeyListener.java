package nl.teltevex.topogps.mapviewmanager.keys;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

/**
 * Keys on the map: the volume buttons zoom in (up) and out (down) when their action is NORMAL, the
 * arrow keys (e.g. of an external input device) move the map by a quarter of the uncovered view,
 * and the centre key turns auto-centring on the location on. A key acts when it is released; its
 * press is consumed so the system does not act on it too.
 */
public class MapViewManagerKeyListener {

    private final MapViewManager mapViewManager;
    private MapViewManagerKeyProfile profile;
    private FragmentActivity parentActivity;
    private float screenBottomCoverHeight = 0;

    public MapViewManagerKeyListener(MapViewManagerKeyProfile profile, MapViewManager mapViewManager) {
        this.profile = profile;
        this.mapViewManager = mapViewManager;
    }

    public void setProfile(MapViewManagerKeyProfile profile) {
        this.profile = profile;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /** Pixels at the bottom of the screen covered by other views. */
    public void setScreenBottomCoverHeight(float screenBottomCoverHeight) {
        this.screenBottomCoverHeight = screenBottomCoverHeight;
    }

    private boolean handles(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return profile.upVolumeButtonAction == VolumeButtonAction.NORMAL;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return profile.downVolumeButtonAction == VolumeButtonAction.NORMAL;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                return false;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handles(keyCode);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return handles(keyCode);
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        if (!handles(keyCode)) return false;
        for (int i = 0; i < count; i++) act(keyCode);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!handles(keyCode)) return false;
        act(keyCode);
        return true;
    }

    private void act(int keyCode) {
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        double stepX = mapView.getXYBounds().getWidth() / 4;
        double stepY = Math.max(0, mapView.getXYBounds().getHeight() - screenBottomCoverHeight / mapView.getScale()) / 4;
        DBPoint c = mapView.getXYCenter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: mapView.zoomIn(); break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: mapView.zoomOut(); break;
            case KeyEvent.KEYCODE_DPAD_UP: moveTo(mapView, new DBPoint(c.x, c.y - stepY)); break;
            case KeyEvent.KEYCODE_DPAD_DOWN: moveTo(mapView, new DBPoint(c.x, c.y + stepY)); break;
            case KeyEvent.KEYCODE_DPAD_LEFT: moveTo(mapView, new DBPoint(c.x - stepX, c.y)); break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: moveTo(mapView, new DBPoint(c.x + stepX, c.y)); break;
            case KeyEvent.KEYCODE_DPAD_CENTER: mapViewManager.getPositionManager().setAutoCenterOnLocation(true); break;
            default: break;
        }
    }

    private void moveTo(MapView mapView, DBPoint xy) {
        mapViewManager.getPositionManager().setAutoCenterOnLocation(false);
        mapView.setXYCenter(xy);
    }
}
