package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.app.IntentService;
import android.content.Intent;

/**
 * Marks all cached tiles of a map for update, as a plain service for Android before O.
 */
public class CompleteMapUpdateService extends IntentService {

    public CompleteMapUpdateService() {
        super("CompleteMapUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) new CompleteMapUpdateServiceCore(this).processIntent(intent);
    }
}
