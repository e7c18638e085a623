package nl.teltevex.topogps.route.edit;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.track.RouteTracksTitleSuggestor;

/**
 * Shown after a recording is stopped: the recorded route is saved under a title (suggested from
 * the addresses along it, else the date) and shown on the main map, or discarded. Either way the
 * record files are removed, so the recording is not recovered at the next start.
 */
public class RecordFinishActivity extends AppCompatActivity {

    private RouteTracksTitleSuggestor titleSuggestor;
    private boolean didEditTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_finish_activity);
        setTitle(R.string.recordFinish_title);

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        RecordManager recordManager = app.getRecordManager();
        Route route = recordManager.getRoute();

        SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());
        TextView summary = findViewById(R.id.record_finish_summary);
        summary.setText(formatter.formatLength(route.getLength()).getDescription());

        EditText titleView = findViewById(R.id.record_finish_title);
        String initialTitle = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
        titleView.setText(initialTitle);
        titleView.setOnKeyListener((v, keyCode, event) -> {
            didEditTitle = true;
            return false;
        });
        titleSuggestor = new RouteTracksTitleSuggestor(this);
        titleSuggestor.setListener(title -> runOnUiThread(() -> {
            if (!didEditTitle && !isFinishing() && titleView.getText().toString().equals(initialTitle)) titleView.setText(title);
        }));
        if (route.getTracks().containsNonEmptyTracks()) {
            titleSuggestor.fetchSuggestedTitle(route.getTracks());
        }

        Button saveButton = findViewById(R.id.record_finish_save);
        saveButton.setOnClickListener(v -> save(recordManager, titleView.getText().toString()));
        Button discardButton = findViewById(R.id.record_finish_discard);
        discardButton.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.recordFinish_discardQuestion)
                .setNegativeButton(R.string.general_Cancel, null)
                .setPositiveButton(R.string.recordFinish_discard, (dialog, which) -> {
                    recordManager.reset();
                    finish();
                })
                .show());
    }

    private void save(RecordManager recordManager, String title) {
        Route route = recordManager.getRoute();
        route.setTitle(title);
        route.kind = RouteKind.NORMAL;
        Date now = new Date();
        route.setCreationDate(now);
        route.setUpdatedDate(now);
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        // The activity stays open when saving fails, so the recording is not lost.
        try (RouteCache routeCache = app.getUserData().createRouteCache()) {
            routeCache.save(route);
        } catch (Exception e) {
            Toast.makeText(this, R.string.general_UnknownError, Toast.LENGTH_LONG).show();
            return;
        }
        app.getMapViewManager().getRouteManager().addRoute(route);
        recordManager.reset();
        finish();
    }
}
