/*
 * Runs a photo capture in steps that the host activity must pass on. start launches the camera
 * app, which writes to one fixed file in the share directory. onRequestPermissionsResult calls
 * start again once the camera permission is granted. onActivityResult turns that file into a new
 * waypoint. The waypoint's position comes from the photo's EXIF GPS tags, or else from the newest
 * last-known fix of any enabled provider; with neither, no waypoint is made. The waypoint is saved
 * first and the image is stored after it, because the image needs the waypoint's unique ID as its
 * parent. Decoding makes two passes: a power-of-two subsample, then an exact scale to the limit.
 */
package nl.teltevex.topogps.images;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Takes photos with the system camera app. A photo taken from the main screen becomes a new
 * waypoint at the photo's GPS position (else the last known position) on the main map; the slide
 * show adds photos to its waypoint instead (SlideShowCameraManager). Photos are scaled to the
 * chosen PhotoSize and stored in the images cache of the waypoint's type.
 */
public class CameraManager {
    protected final Context context;
    protected final UserData userData;
    private final WaypointManager waypointManager;
    /**
     * Until setPhotoSize is called, photos are scaled to NORMAL's limit. Passing null to the
     * setter also falls back to NORMAL.
     */
    private PhotoSize photoSize = PhotoSize.NORMAL;

    public CameraManager(Context context, UserData userData, WaypointManager waypointManager) {
        // Only the application context is held here. Every call that shows a message or starts an
        // activity gets the activity passed in.
        this.context = context.getApplicationContext();
        this.userData = userData;
        this.waypointManager = waypointManager;
    }

    public void setPhotoSize(PhotoSize photoSize) {
        this.photoSize = photoSize != null ? photoSize : PhotoSize.NORMAL;
    }

    public PhotoSize getPhotoSize() {
        return photoSize;
    }

    private File capturePath() {
        // Every capture uses this one file, so a new capture overwrites the previous one.
        // addCapturedPhotoToWaypoint reads whatever the last capture left here.
        return new File(ShareFileManager.getShareDirectoryFilePath(context), "camera.jpg");
    }

    /** Asks for the camera permission first when it is missing. */
    public void start(Activity activity, Waypoint unused) {
        // Without the permission, this call only sends the request and returns. The camera is
        // launched later from onRequestPermissionsResult once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RequestID.CAMERA_PERMISSION.ordinal());
            return;
        }
        // The old file is deleted before launching. In onActivityResult, the file's existence then
        // shows that this capture actually wrote a photo.
        File output = capturePath();
        //noinspection ResultOfMethodCallIgnored
        output.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a URI for the file and, through the flag below, permission to write
        // to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ShareFileManager.getUriOfFilePath(output, activity));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, RequestID.CAMERA.ordinal());
        } catch (Exception e) {
            Toast.makeText(activity, R.string.general_UnknownError, Toast.LENGTH_SHORT).show();
        }
    }

    /** True when the request was the camera's: the photo then becomes a new waypoint. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != RequestID.CAMERA.ordinal()) {
            return false;
        }
        File photo = capturePath();
        // A cancelled capture or a missing file still counts as handled, so the caller does not
        // pass the result on to anything else.
        if (resultCode != Activity.RESULT_OK || !photo.exists()) {
            return true;
        }
        // The photo's own GPS tags come first; the device's last fix is used only when they are
        // missing or invalid.
        DBPoint position = exifPosition(photo);
        if (position == null) {
            position = lastKnownPosition();
        }
        if (position == null) {
            Toast.makeText(activity, R.string.camera_noPosition, Toast.LENGTH_LONG).show();
            return true;
        }
        Waypoint waypoint = new Waypoint(position, context.getString(R.string.slideShow_photo_waypoint));
        // try-with-resources closes the cache. If saving throws, the method returns without a
        // message, without attaching the photo and without adding the waypoint to the map.
        try (WaypointCache cache = userData.createWaypointCache()) {
            cache.saveItem(waypoint);
        } catch (Exception e) {
            return true;
        }
        // The photo is attached before the waypoint is handed to the manager. If attaching fails,
        // the waypoint is still added, and the user only sees an error.
        boolean photoAdded = addPhotoToWaypoint(Uri.fromFile(photo), waypoint);
        if (waypointManager != null) {
            waypointManager.addWaypoint(waypoint, true, true);
        }
        if (!photoAdded) {
            Toast.makeText(activity, R.string.general_UnknownError, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /** True when the request was the camera permission's; a grant starts the camera. */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RequestID.CAMERA_PERMISSION.ordinal()) {
            return false;
        }
        // An empty result array counts as a refusal, so the camera is not started.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start(activity, null);
        }
        return true;
    }

    /** The captured photo of the last camera start, attached to the waypoint. */
    protected boolean addCapturedPhotoToWaypoint(Waypoint waypoint) {
        File photo = capturePath();
        // Returns false when no capture file exists, without touching the waypoint.
        return photo.exists() && addPhotoToWaypoint(Uri.fromFile(photo), waypoint);
    }

    protected boolean addPhotoToWaypoint(Uri uri, Waypoint waypoint) {
        return importImageUriFromMediaStoreToWaypoint(uri, photoSize.getMaxDimensionInPixels(), waypoint);
    }

    /**
     * Scales the image so its longest side is at most maxDimensionInPixels and stores it as the
     * waypoint's last photo. False when it cannot be read or stored.
     */
    public boolean importImageUriFromMediaStoreToWaypoint(Uri uri, int maxDimensionInPixels, Waypoint waypoint) {
        Bitmap bitmap = decodeScaled(uri, maxDimensionInPixels);
        // A waypoint without a unique ID cannot be an image's parent, so nothing is stored.
        if (bitmap == null || waypoint.getUniqueID() == null) {
            return false;
        }
        // Route waypoints and plain waypoints keep their photos in separate caches. The cache is
        // closed when the block ends, also when saving throws.
        try (ImagesCache imagesCache = waypoint.waypointType == WaypointType.ROUTE ? userData.createRouteWaypointImagesCache() : userData.createWaypointImagesCache()) {
            ImageItem item = new ImageItem();
            item.setUniqueParentID(waypoint.getUniqueID());
            // The order is the number of images already stored for this waypoint: with three
            // stored, the new one gets order 3 and sorts after them.
            item.setOrder(imagesCache.getAllImageItemsOfParentWithUniqueID(waypoint.getUniqueID()).size());
            Date now = new Date();
            item.setCreationDate(now);
            item.setUpdatedDate(now);
            item.setPositionWGS(waypoint.getPositionWGS());
            return imagesCache.saveItem(item, bitmap, now, waypoint.getPositionWGS(), null, null);
        }
    }

    private Bitmap decodeScaled(Uri uri, int maxDimension) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // The first pass reads only the image size. When the stream is not a readable image,
            // no positive size comes out and null is returned.
            int largest = Math.max(bounds.outWidth, bounds.outHeight);
            if (largest <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The subsample doubles as long as halving once more still stays at or above the
            // limit. For example, a 5000 px side with a 2048 limit: 5000/2 = 2500 ≥ 2048 sets the
            // subsample to 2, then 5000/4 = 1250 stops the loop, so about 2500 px are decoded.
            while (largest / (options.inSampleSize * 2) >= maxDimension) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The exact scale then brings the longest side down to the limit, 2500 px to 2048, in
            // the example above. The other side shrinks by the same factor, but never below 1 px.
            if (longest > maxDimension) {
                double scale = maxDimension / (double) longest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) Math.round(bitmap.getWidth() * scale)), Math.max(1, (int) Math.round(bitmap.getHeight() * scale)), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static DBPoint exifPosition(File photo) {
        try {
            double[] latLon = new ExifInterface(photo.getAbsolutePath()).getLatLong();
            if (latLon != null) {
                DBPoint point = new DBPoint(latLon[0], latLon[1]);
                // Coordinates that WGSPoint rejects are dropped, so the caller falls back to the
                // last known position.
                return WGSPoint.isValid(point) ? point : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private DBPoint lastKnownPosition() {
        // Either location permission is enough. With neither, no fallback position is looked up.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the latest time wins, whatever
            // its accuracy.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If a permission is revoked between the check and the call, the method gives no
            // position instead of throwing.
            return null;
        }
        return best == null ? null : new DBPoint(best.getLatitude(), best.getLongitude());
    }
}
