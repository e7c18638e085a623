package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.app.IntentService;
import android.content.Intent;

/**
 * The data import as a plain service, for Android before O.
 */
public class DataImportService extends IntentService {

    public DataImportService() {
        super("DataImportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) new DataImportServiceCore(this).processIntent(intent);
    }
}
