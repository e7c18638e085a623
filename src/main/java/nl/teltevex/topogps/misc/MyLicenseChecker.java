package nl.teltevex.topogps.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.stubserver.LicenseServerStandIn;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * Checks at the start of the main screen that this copy of the app is licensed. There is no
 * cached licence: when the licence server cannot be reached, or refuses, the user is told so and
 * the screen offers only the store page or closing.
 */
public class MyLicenseChecker {

    private Activity activity;
    private final NetworkConnection networkConnection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    public MyLicenseChecker(Activity activity, NetworkConnection networkConnection) {
        this.activity = activity;
        this.networkConnection = networkConnection;
    }

    /** Asks the licence server; the answer arrives on the main thread. */
    public void setup() {
        if (activity == null) return;
        boolean reachable = networkConnection.hasInternetConnection();
        boolean licensed = reachable
                && LicenseServerStandIn.checkLicense(activity.getPackageName()) == LicenseServerStandIn.Response.LICENSED;
        if (!licensed) {
            handler.post(() -> showNotLicensedDialog(reachable));
        }
    }

    private void showNotLicensedDialog(boolean reachable) {
        if (activity == null || activity.isFinishing()) return;
        Activity parent = activity;
        dialog = new AlertDialog.Builder(parent)
                .setTitle(R.string.license_title)
                .setMessage(reachable ? R.string.license_notLicensed : R.string.license_notVerified)
                .setCancelable(false)
                .setPositiveButton(R.string.license_store, (d, which) -> {
                    try {
                        parent.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + parent.getPackageName())));
                    } catch (Exception ignored) {}
                    parent.finish();
                })
                .setNegativeButton(R.string.license_close, (d, which) -> parent.finish())
                .show();
    }

    /** Drops the activity; a pending answer is then ignored. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }
}
