package nl.teltevex.topogps.location.provider;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import nl.teltevex.topo.gps.R;

/**
 * Checks whether Google Play services can be used on this device, and tells the user once per
 * process when they cannot.
 */
public class GooglePlayServicesChecker {

    private static boolean didWarn = false;

    private final Activity activity;

    public GooglePlayServicesChecker(Activity activity) {
        this.activity = activity;
    }

    /** Returns true when Google Play services are available. */
    public boolean checkAvailablity() {
        int status;
        try {
            status = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity);
        } catch (Exception e) {
            status = ConnectionResult.SERVICE_MISSING;
        }
        if (status == ConnectionResult.SUCCESS) {
            return true;
        }
        if (!didWarn) {
            didWarn = true;
            Toast.makeText(activity, R.string.googlePlayServices_notAvailable, Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
