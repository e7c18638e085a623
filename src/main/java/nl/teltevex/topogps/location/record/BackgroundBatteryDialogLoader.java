package nl.teltevex.topogps.location.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import nl.teltevex.topo.gps.R;

/**
 * Explains that battery optimisation can stop recording in the background, and leads the user to
 * the device settings where the app can be exempted.
 */
public class BackgroundBatteryDialogLoader {

    private final Context context;

    public BackgroundBatteryDialogLoader(Context context) {
        this.context = context;
    }

    /**
     * The first settings screen for battery optimisation that this device can open, or null.
     */
    public Intent firstCallablePowerManagerIntent() {
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        return isCallable(intent) ? intent : null;
    }

    /** The app's own page in the device settings, or null when the device has none. */
    public Intent getSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        return isCallable(intent) ? intent : null;
    }

    private boolean isCallable(Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager != null && intent.resolveActivity(packageManager) != null;
    }

    /**
     * Shows the explanation. The listener (may be null) is called when the dialog is closed with
     * either button, after the settings screen was opened for the positive one.
     */
    public void showDialog(Activity activity, DialogInterface.OnClickListener listener, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.backgroundBattery_title)
                .setMessage(R.string.backgroundBattery_message)
                .setCancelable(cancelable)
                .setNegativeButton(R.string.backgroundBattery_later, (dialog, which) -> {
                    if (listener != null) listener.onClick(dialog, which);
                });
        Intent settingsIntent = firstCallablePowerManagerIntent();
        if (settingsIntent == null) {
            settingsIntent = getSettingsIntent();
        }
        if (settingsIntent != null) {
            Intent intent = settingsIntent;
            builder.setPositiveButton(R.string.backgroundBattery_settings, (dialog, which) -> {
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {}
                if (listener != null) listener.onClick(dialog, which);
            });
        }
        builder.show();
    }
}
