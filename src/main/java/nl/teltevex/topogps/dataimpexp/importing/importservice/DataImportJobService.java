package nl.teltevex.topogps.dataimpexp.importing.importservice;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * The data import as a job, from Android O on.
 */
public class DataImportJobService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        new DataImportServiceCore(this).processIntent(intent);
    }
}
