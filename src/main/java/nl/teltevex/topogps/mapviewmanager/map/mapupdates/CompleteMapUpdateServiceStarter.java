/*
 * Packs a cache directory, map ID and optional scales into an intent and hands it to the complete
 * map update service, as queued work on Android O and later and as a started service before that.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;

public class CompleteMapUpdateServiceStarter {

    public static void startService(Context context, CacheDirectoriesManager cacheDirectoriesManager, MapID mapID){
        startService(context, cacheDirectoriesManager, mapID, null);
    }

    /**
     * Does nothing when no database directory is available.
     */
    public static void startService(Context context, CacheDirectoriesManager cacheDirectoriesManager, MapID mapID, ArrayList<Integer> scales){
        String cacheDatabaseDirectory = cacheDirectoriesManager.getCacheDirectories().getDatabaseDirectory();
        if(cacheDatabaseDirectory == null) return;
        startService(context,cacheDatabaseDirectory, mapID,scales);
    }

    public static void startService(Context context, String cacheDatabaseDirectory, MapID mapID, ArrayList<Integer> scales){
        Intent intent = new Intent();
        intent.putExtra(CompleteMapUpdateServiceCore.CACHE_DATABASE_DIRECTORY_KEY, cacheDatabaseDirectory);
        intent.putExtra(CompleteMapUpdateServiceCore.MAP_ID_KEY, mapID.getRawValue());
        // Scales are left out when null, and the core then marks every scale.
        if(scales != null) intent.putIntegerArrayListExtra(CompleteMapUpdateServiceCore.SCALES_KEY,scales);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // nodig sinds Android O
            CompleteMapUpdateJobService.enqueueWork(context,CompleteMapUpdateJobService.class, JobIntentServiceJobID.COMPLETE_MAP_UPDATE_SERIVCE.getJobID(), intent);
        } else {
            // Older versions start the service directly, so the target class is set on the intent
            // that was created without one.
            intent.setClass(context, CompleteMapUpdateService.class);
            context.startService(intent);
        }
    }

}
