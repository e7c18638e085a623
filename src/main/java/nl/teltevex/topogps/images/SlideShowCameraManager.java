package nl.teltevex.topogps.images;

import android.app.Activity;
import android.content.Intent;

import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The camera of the slide show: a photo taken is added to the shown waypoint.
 */
public class SlideShowCameraManager extends CameraManager {

    public SlideShowCameraManager(Activity activity, UserData userData) {
        super(activity, userData, null);
    }

    /** True when a camera photo was added to the waypoint. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Waypoint waypoint) {
        if (requestCode != RequestID.CAMERA.ordinal() || resultCode != Activity.RESULT_OK) {
            return false;
        }
        return addCapturedPhotoToWaypoint(waypoint);
    }
}
