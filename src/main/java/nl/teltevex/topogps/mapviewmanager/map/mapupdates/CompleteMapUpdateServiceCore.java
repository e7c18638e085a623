/*
 * Handles a request to mark a map's cached tiles as needing update, either for all scales or for a
 * given list, and announces success with a local broadcast. The intent carries the cache
 * directory, map ID and optional scales under the keys below. processIntent reads them,
 * updateAllTilesOfMap marks the tiles through a TileCache that it always closes, and
 * broadCastSuccess reports the map ID.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class CompleteMapUpdateServiceCore {

    public final static String CACHE_DATABASE_DIRECTORY_KEY = "cdbdir";
    public final static String MAP_ID_KEY = "mapid";
    public final static String SCALES_KEY = "scales";

    private String cacheDatabaseDirectory;
    private final Context context;

    public CompleteMapUpdateServiceCore(Context context){
        this.context = context;
    }

    public void processIntent(Intent intent){

        cacheDatabaseDirectory = intent.getStringExtra(CACHE_DATABASE_DIRECTORY_KEY);
        ArrayList<Integer> scales = intent.getIntegerArrayListExtra(SCALES_KEY);
        // A missing map ID is read as -1; when createWithInt yields null, processing stops with no
        // marking or broadcast.
        MapID mapID = MapID.createWithInt(intent.getIntExtra(MAP_ID_KEY,-1));
        if(mapID == null) return;

        final boolean success = updateAllTilesOfMap(mapID, scales);
        if(success){
            broadCastSuccess(mapID);
        }

    }

    /**
     * Without scales, every scale is marked in one call. With scales, the && stops further calls
     * after the first failure, so with scales 1, 2, 3 and 2 failing, scale 3 is never tried and
     * the result is false. An empty list returns true.
     */
    private boolean updateAllTilesOfMap(MapID mapID, ArrayList<Integer> scales){
        // Als scales == null: Update alle scales.
        TileCache tileCache = new TileCache(cacheDatabaseDirectory);
        try{
            if(scales == null){
                return tileCache.markAllToBeUpdated(mapID);
            } else {
                boolean result = true;
                for(int scale : scales){
                    if(result && tileCache.markAllToBeUpdated(mapID, scale)){
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return result;
            }
        } finally {
            tileCache.close();
        }
    }

    /**
     * Uses the broadcast action defined in MapUpdateServiceCore, with the map's raw value added
     * under MAP_ID_KEY.
     */
    private void broadCastSuccess(MapID mapID) {
        Intent broadCastIntent = new Intent(MapUpdateServiceCore.BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES);
        broadCastIntent.putExtra(MAP_ID_KEY, mapID.getRawValue());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastIntent);
    }

}
