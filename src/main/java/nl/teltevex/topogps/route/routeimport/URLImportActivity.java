package nl.teltevex.topogps.route.routeimport;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URL;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceStarter;

/**
 * Imports the routes and waypoints of a file on the web: the user enters its address, the import
 * service downloads it, and the main screen shows the progress and the result.
 */
public class URLImportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.url_import_activity);
        setTitle(R.string.urlImport_title);
        findViewById(R.id.url_import_button).setOnClickListener(v -> importURL());
    }

    private void importURL() {
        String text = ((EditText) findViewById(R.id.url_import_address)).getText().toString().trim();
        URL url;
        try {
            url = new URL(text);
            if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
                throw new IllegalArgumentException(text);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.urlImport_invalid, Toast.LENGTH_LONG).show();
            return;
        }
        DataImportServiceStarter.startService(this, url);
        MainActivity.startFromSourceActivity(this);
        finish();
    }
}
