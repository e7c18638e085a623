package nl.teltevex.topogps.cache.database.updateService;

import android.content.Context;
import android.content.Intent;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Hands downloaded tiles to TileCacheUpdateService, which records them in the tile cache database.
 * The tiles are copied into the intent, so the caller may clear its list right after.
 */
public class TileCacheUpdateServiceStarter {

    public static void startService(Context context, FList<Tile> tiles, String databaseDirectory) {
        TileCacheUpdateService.enqueueWork(context, TileCacheUpdateService.class,
                JobIntentServiceJobID.TILE_CACHE_UPDATE_SERVICE.getJobID(), createIntent(tiles, databaseDirectory));
    }

    /** For tests: does the service's work before returning. */
    public static void testServiceSync(Context context, FList<Tile> tiles, String databaseDirectory) {
        TileCacheUpdateService.processIntent(createIntent(tiles, databaseDirectory));
    }

    private static Intent createIntent(FList<Tile> tiles, String databaseDirectory) {
        int n = tiles.size();
        int[] mapIDs = new int[n], levels = new int[n], cols = new int[n], rows = new int[n];
        for (int i = 0; i < n; i++) {
            Tile tile = tiles.get(i);
            mapIDs[i] = tile.getMapID().getRawValue();
            levels[i] = tile.getLevel();
            cols[i] = tile.getCol();
            rows[i] = tile.getRow();
        }
        Intent intent = new Intent();
        intent.putExtra(TileCacheUpdateService.DATABASE_DIRECTORY_KEY, databaseDirectory);
        intent.putExtra(TileCacheUpdateService.MAP_IDS_KEY, mapIDs);
        intent.putExtra(TileCacheUpdateService.LEVELS_KEY, levels);
        intent.putExtra(TileCacheUpdateService.COLS_KEY, cols);
        intent.putExtra(TileCacheUpdateService.ROWS_KEY, rows);
        return intent;
    }
}
