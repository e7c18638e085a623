/*
 * Starts the map update check with the cache database directory, as queued work from Android O on
 * and as a started service before that.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;

public class MapUpdateServiceStarter {

    public static void startService(Context context, CacheDirectoriesManager cacheDirectoriesManager){
        String cacheDatabaseDirectory = cacheDirectoriesManager.getCacheDirectories().getDatabaseDirectory();
        // The directory is forwarded as is, including null.
        startService(context,cacheDatabaseDirectory);
    }

    public static void startService(Context context, String cacheDatabaseDirectory){
        Intent intent = new Intent();
        intent.putExtra(MapUpdateServiceCore.CACHE_DATABASE_DIRECTORY_KEY, cacheDatabaseDirectory);
        // Exceptions while enqueueing or starting are caught, so startService always returns
        // normally.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // nodig sinds Android O
                MapUpdateJobService.enqueueWork(context,MapUpdateJobService.class, JobIntentServiceJobID.MAP_UPDATE_SERVICE.getJobID(), intent);
            } else {
                intent.setClass(context, MapUpdateService.class);
                context.startService(intent);
            }
        } catch (Exception e){}
    }

}
