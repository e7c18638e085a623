package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Marks all cached tiles of a map for update, as a job from Android O on.
 */
public class CompleteMapUpdateJobService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        new CompleteMapUpdateServiceCore(this).processIntent(intent);
    }
}
