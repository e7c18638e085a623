/*
 * Edits the settings of one transportation type for a calling activity. startFromActivity sends
 * the type's raw value, the settings parcel and whether to hide the hill setting. onCreate builds
 * one switch per supported field; each change writes the field into the shared settings object and
 * sets the result to the type plus the whole settings. processResultIntent rebuilds a method from
 * that result, and the type itself is never changed here.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;

/**
 * One switch per setting the transportation type supports (less "avoid hills" when hidden); going
 * back returns the method with the settings as switched (RESULT_OK, see processResultIntent).
 */
public class TransportationTypeSettingsActivity extends AppCompatActivity {

    private static final String KEY_TYPE = "type";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_HIDE_HILLS = "hideHills";

    private TransportationType type;
    private TransportationTypeSettings settings;

    public static void startFromActivity(Activity activity, TransportationMethod method, boolean hideHillSettings, int requestCode) {
        Intent intent = new Intent(activity, TransportationTypeSettingsActivity.class);
        intent.putExtra(KEY_TYPE, method.type.getRawValue());
        intent.putExtra(KEY_SETTINGS, method.settings);
        intent.putExtra(KEY_HIDE_HILLS, hideHillSettings);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The method with its new settings, or null. */
    public static TransportationMethod processResultIntent(Intent data) {
        if (data == null) return null;
        // This gives null when createWithRawValue gives null or no settings parcel came back. If
        // no switch was ever flipped, no result was set and data is null.
        TransportationType type = TransportationType.createWithRawValue(data.getIntExtra(KEY_TYPE, -1));
        TransportationTypeSettings settings = data.getParcelableExtra(KEY_SETTINGS);
        if (type == null || settings == null) return null;
        return new TransportationMethod(type, settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.transportationModePicker_settings);
        // Unlike processResultIntent, a missing extra is read as 0 here, with PEDESTRIAN passed as
        // the fallback of the two-argument createWithRawValue.
        type = TransportationType.createWithRawValue(getIntent().getIntExtra(KEY_TYPE, 0), TransportationType.PEDESTRIAN);
        settings = getIntent().getParcelableExtra(KEY_SETTINGS);
        // Missing settings start from defaults, so the switches always have an object to read and
        // write.
        if (settings == null) settings = new TransportationTypeSettings();
        boolean hideHills = getIntent().getBooleanExtra(KEY_HIDE_HILLS, false);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (TransportationTypeSettings.Field field : TransportationTypeSettings.getSupportedSettings(type)) {
            if (hideHills && field == TransportationTypeSettings.Field.AVOID_HILLS) continue;
            SwitchCompat toggle = new SwitchCompat(this);
            toggle.setText(field.getTitle(getResources()));
            toggle.setChecked(settings.getBool(field));
            // These padding values are in pixels.
            toggle.setPadding(32, 24, 32, 24);
            toggle.setOnCheckedChangeListener((button, checked) -> {
                settings.setBool(field, checked);
                // The result is replaced on every change and always carries the same settings
                // object, so the caller receives the state the switches are in when the activity
                // closes.
                setResult(RESULT_OK, new Intent().putExtra(KEY_TYPE, type.getRawValue()).putExtra(KEY_SETTINGS, settings));
            });
            list.addView(toggle);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
