package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * The map-updates check as a job, from Android O on.
 */
public class MapUpdateJobService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        new MapUpdateServiceCore(this).processIntent(intent);
    }
}
