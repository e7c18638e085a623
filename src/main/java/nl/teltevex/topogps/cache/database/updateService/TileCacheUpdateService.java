package nl.teltevex.topogps.cache.database.updateService;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.Date;

import nl.teltevex.topogps.cache.database.TileCache;

/**
 * Records downloaded tiles in the tile cache database as downloaded now and up to date.
 */
public class TileCacheUpdateService extends JobIntentService {

    static final String DATABASE_DIRECTORY_KEY = "cdbdir";
    static final String MAP_IDS_KEY = "mapids";
    static final String LEVELS_KEY = "levels";
    static final String COLS_KEY = "cols";
    static final String ROWS_KEY = "rows";

    @Override
    protected void onHandleWork(Intent intent) {
        processIntent(intent);
    }

    static void processIntent(Intent intent) {
        String databaseDirectory = intent.getStringExtra(DATABASE_DIRECTORY_KEY);
        int[] mapIDs = intent.getIntArrayExtra(MAP_IDS_KEY);
        if (databaseDirectory == null || mapIDs == null) return;
        TileCache tileCache = new TileCache(databaseDirectory);
        try {
            tileCache.saveDownloadedTiles(mapIDs, intent.getIntArrayExtra(LEVELS_KEY), intent.getIntArrayExtra(COLS_KEY),
                    intent.getIntArrayExtra(ROWS_KEY), new Date());
        } finally {
            tileCache.close();
        }
    }
}
