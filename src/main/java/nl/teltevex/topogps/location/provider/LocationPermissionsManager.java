package nl.teltevex.topogps.location.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;

/**
 * Asks for the location permission, and restarts the location updates once it is granted. When
 * the user has turned the request off, a snackbar on the map leads to the app's settings.
 */
public class LocationPermissionsManager {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final MapViewManager mapViewManager;

    public LocationPermissionsManager(MapViewManager mapViewManager) {
        this.mapViewManager = mapViewManager;
    }

    /** True when fine or coarse location may be used. */
    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests the permission when it is not granted yet; the answer goes to the activity. */
    public static void requestLocationPermissionIfNecessary(Activity activity) {
        if (hasPermission(activity)) {
            return;
        }
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, RequestID.LOCATION_PERMISSION.ordinal());
    }

    /**
     * Requests the permission, or, when the system will not ask any more (denied before without a
     * rationale to show), points to the app settings on the map.
     */
    public void showLocationPermissionDialog(Activity activity) {
        if (hasPermission(activity)) {
            return;
        }
        if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean(KEY_DID_ASK, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(mapViewManager.getMapViewContainer(), R.string.location_permissionDenied, Snackbar.LENGTH_LONG)
                    .setAction(R.string.location_permissionSettings, v -> activity.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .show();
            return;
        }
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(KEY_DID_ASK, true).apply();
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, RequestID.LOCATION_PERMISSION.ordinal());
    }

    private static final String KEY_DID_ASK = "locationPermissionAsked";

    /** Restarts the location updates when the location permission was just granted. */
    public void onRequestPermissionsResult(Activity activity, LocationServiceConnector locationServiceConnector, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RequestID.LOCATION_PERMISSION.ordinal()) {
            return;
        }
        if (hasPermission(activity)) {
            locationServiceConnector.activate(activity);
        }
    }
}
