package nl.teltevex.topogps.cache;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.Preferences;

/**
 * Makes the app's CacheDirectories from the storage preference: type 0 is internal storage, any
 * other type the stored base directory.
 */
public class CacheDirectoriesManager {

    private final Context context;
    private final Preferences preferences;
    private final CacheDirectories cacheDirectories;

    public CacheDirectoriesManager(Context context, Preferences preferences) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
        String external = preferences.getCacheStorageType() == 0 ? null : preferences.getBaseExternalCacheDirectory();
        cacheDirectories = new CacheDirectories(this.context, external);
    }

    /** Points the CacheDirectories, which every user shares, at the storage the preference now names. */
    public void reloadCacheDirectories() {
        cacheDirectories.setBaseCacheDirectory(preferences.getCacheStorageType() == 0 ? null : preferences.getBaseExternalCacheDirectory());
    }

    public CacheDirectories getCacheDirectories() {
        return cacheDirectories;
    }

    public String getCurrentCacheDirectoryDescription() {
        if (cacheDirectories.isInternal()) return context.getString(R.string.cache_internalStorage);
        return cacheDirectories.getBaseCacheDirectory();
    }
}
