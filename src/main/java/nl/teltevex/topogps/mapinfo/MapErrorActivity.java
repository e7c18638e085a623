/*
 * Collects a map-error report in two steps. startFromActivity stores the base map's ID, the WGS
 * centre and the scale of the current view as intent extras. The user then types a description and
 * an optional email, and may pick photos through MapFeedbackPhotoPickerActivity. next builds a
 * MapFeedback from the extras and fields and hands it to MapFeedbackSubmitActivity.
 */
package nl.teltevex.topogps.mapinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedback;
import nl.teltevex.topogps.mapinfo.mapfeedback.activity.MapFeedbackPhotoPickerActivity;
import nl.teltevex.topogps.mapinfo.mapfeedback.activity.MapFeedbackSubmitActivity;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Lets the user describe an error in the map at the centre of the view and pick photos of it,
 * then hands the feedback on to the submit screen.
 */
public class MapErrorActivity extends AppCompatActivity {

    private static final String INTENT_KEY_MAP_ID = "mapID";
    private static final String INTENT_KEY_LATITUDE = "lat";
    private static final String INTENT_KEY_LONGITUDE = "lon";
    private static final String INTENT_KEY_SCALE = "scale";
    private static final int REQUEST_PHOTOS = 1;

    /**
     * Starts empty, so a report without photos carries an empty list.
     */
    private FList<String> photoPaths = new FList<>();

    /** The feedback concerns the base map and the WGS centre of the visible map. */
    public static void startFromActivity(Activity activity, MapViewManager mapViewManager) {
        Intent intent = new Intent(activity, MapErrorActivity.class);
        DBPoint center = mapViewManager.getBaseLayerManager().getMapView().getWGSCenter();
        intent.putExtra(INTENT_KEY_MAP_ID, mapViewManager.getBaseLayerManager().getBaseLayerMapID().getRawValue());
        intent.putExtra(INTENT_KEY_LATITUDE, center.x);
        intent.putExtra(INTENT_KEY_LONGITUDE, center.y);
        intent.putExtra(INTENT_KEY_SCALE, mapViewManager.getBaseLayerManager().getMapView().getScale());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_error_activity);
        setTitle(R.string.mapError_title);
        // The photo picker reports back through onActivityResult with REQUEST_PHOTOS.
        findViewById(R.id.map_error_next_button).setOnClickListener(v -> next());
        findViewById(R.id.map_error_photos_button).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MapFeedbackPhotoPickerActivity.class), REQUEST_PHOTOS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick changes the photo list. A cancelled picker leaves the earlier pick
        // in place, and a new pick replaces the list rather than adding to it.
        if (requestCode == REQUEST_PHOTOS && resultCode == Activity.RESULT_OK) {
            photoPaths = MapFeedbackPhotoPickerActivity.processResultIntent(data);
        }
    }

    private void next() {
        Intent intent = getIntent();
        MapID mapID = MapID.createWithInt(intent.getIntExtra(INTENT_KEY_MAP_ID, -1));
        // Without a valid map ID no report can be built, so the screen just closes.
        if (mapID == null) {
            finish();
            return;
        }
        // Missing coordinate extras default to 0.
        DBPoint center = new DBPoint(intent.getDoubleExtra(INTENT_KEY_LATITUDE, 0), intent.getDoubleExtra(INTENT_KEY_LONGITUDE, 0));
        MapFeedback feedback = new MapFeedback(mapID, new GPoint(center, ProjectionID.WGS84));
        feedback.description = ((EditText) findViewById(R.id.map_error_description)).getText().toString();
        String email = ((EditText) findViewById(R.id.map_error_email)).getText().toString().trim();
        // A blank or whitespace-only email is sent as null, so the feedback carries no address.
        feedback.emailAddress = StringTools.isNullOrEmpty(email) ? null : email;
        feedback.photoPaths = photoPaths;
        // The stored scale goes to the submit screen, or 0.3 when the extra is missing. This
        // screen then closes, so going back from the submit screen skips it.
        MapFeedbackSubmitActivity.startFromActivity(this, feedback, intent.getDoubleExtra(INTENT_KEY_SCALE, 0.3));
        finish();
    }
}
