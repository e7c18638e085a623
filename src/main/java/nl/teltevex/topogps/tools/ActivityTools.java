package nl.teltevex.topogps.tools;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.color.DynamicColors;

public class ActivityTools {

    /**
     * Applies the device's Material 3 (dynamic) colours to the activity where the system offers
     * them (Android 12 and later); elsewhere the theme's colours stay.
     */
    public static void setMaterial3Colors(Activity activity) {
        DynamicColors.applyToActivityIfAvailable(activity);
    }

    public static void start(Class<? extends Activity> activityClass, Activity parentActivity) {
        parentActivity.startActivity(new Intent(parentActivity, activityClass));
    }

    /**
     * Lets the user pick any openable file; the result comes back to the activity's
     * onActivityResult with the request code and the file's Uri as data.
     */
    public static void startImportFileActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
