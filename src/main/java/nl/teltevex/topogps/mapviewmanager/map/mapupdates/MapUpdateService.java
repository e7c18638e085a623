package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.app.IntentService;
import android.content.Intent;

/**
 * The map-updates check as a plain service, for Android before O.
 */
public class MapUpdateService extends IntentService {

    public MapUpdateService() {
        super("MapUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) new MapUpdateServiceCore(this).processIntent(intent);
    }
}
