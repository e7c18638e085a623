package nl.teltevex.topogps.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The cache directories below one base directory: internal storage (files/mapcache) or a
 * directory chosen by the user.
 */
public class CacheDirectories implements CacheDirectoriesInterface {

    private final File internalBaseDirectory;
    private File baseDirectory;

    /** externalBaseDirectory: the chosen directory, or null for internal storage. */
    public CacheDirectories(Context context, String externalBaseDirectory) {
        internalBaseDirectory = new File(context.getFilesDir(), "mapcache");
        baseDirectory = externalBaseDirectory != null ? new File(externalBaseDirectory) : internalBaseDirectory;
    }

    public synchronized String getBaseCacheDirectory() {
        return baseDirectory.getAbsolutePath();
    }

    @Override
    public synchronized String getTilesDirectory() {
        return new File(baseDirectory, "tiles").getAbsolutePath();
    }

    @Override
    public synchronized String getDatabaseDirectory() {
        return new File(baseDirectory, "database").getAbsolutePath();
    }

    public synchronized boolean isInternal() {
        return baseDirectory.equals(internalBaseDirectory);
    }

    /** externalBaseDirectory: the chosen directory, or null for internal storage. */
    public synchronized void setBaseCacheDirectory(String externalBaseDirectory) {
        baseDirectory = externalBaseDirectory != null ? new File(externalBaseDirectory) : internalBaseDirectory;
    }

    public synchronized void setBaseCacheDirectoryInternal() {
        baseDirectory = internalBaseDirectory;
    }

    /** Whether a file can be created in the base directory (made if missing). */
    public synchronized boolean checkIfCurrentCacheDirectoryIsWriteable() {
        //noinspection ResultOfMethodCallIgnored
        baseDirectory.mkdirs();
        try {
            File probe = File.createTempFile("write", ".tmp", baseDirectory);
            return probe.delete();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
