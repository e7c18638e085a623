/*
 * Lets the user pick one transportation type for a calling activity. startFromActivity packs the
 * current type and the disallowed types into the intent as raw integer values. onCreate lists
 * every type not disallowed, with the current one checked, and a tap returns the tapped type's raw
 * value and finishes. processResultIntent turns that reply back into a type.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Lists the transportation types (less the disallowed ones), the current one checked; a tap
 * returns the chosen type (RESULT_OK, see processResultIntent).
 */
public class TransportationTypePickerActivity extends AppCompatActivity {

    private static final String KEY_CURRENT = "current";
    private static final String KEY_DISALLOWED = "disallowed";
    private static final String KEY_RESULT = "transportationType";

    public static void startFromActivity(Activity activity, TransportationType currentType, TransportationType[] disallowedTypes, int requestCode) {
        Intent intent = new Intent(activity, TransportationTypePickerActivity.class);
        intent.putExtra(KEY_CURRENT, currentType.getRawValue());
        ArrayList<Integer> disallowed = new ArrayList<>();
        // A null array is sent as an empty list, so every type is offered.
        if (disallowedTypes != null) {
            for (TransportationType type : disallowedTypes) disallowed.add(type.getRawValue());
        }
        intent.putIntegerArrayListExtra(KEY_DISALLOWED, disallowed);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The chosen type, or null when nothing was chosen. */
    public static TransportationType processResultIntent(Intent data) {
        // Leaving with back sets no data, so the caller gets null here; the -1 default below is
        // never read, because the extra was checked first.
        if (data == null || !data.hasExtra(KEY_RESULT)) return null;
        return TransportationType.createWithRawValue(data.getIntExtra(KEY_RESULT, -1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.transportationModePicker_title);
        ArrayList<Integer> disallowed = getIntent().getIntegerArrayListExtra(KEY_DISALLOWED);
        FList<TransportationType> types = new FList<>();
        for (TransportationType type : TransportationType.values()) {
            if (disallowed == null || !disallowed.contains(type.getRawValue())) types.add(type);
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The labels are built from types in the same order, so a list position indexes types
        // directly in the click listener below.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                types.map(type -> type.getName(getResources()))));
        int current = getIntent().getIntExtra(KEY_CURRENT, -1);
        for (int i = 0; i < types.size(); i++) {
            // If the current type is disallowed, or the extra was missing and read as -1, no row
            // is checked.
            if (types.get(i).getRawValue() == current) listView.setItemChecked(i, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, types.get(position).getRawValue()));
            finish();
        });
        setContentView(listView);
    }
}
