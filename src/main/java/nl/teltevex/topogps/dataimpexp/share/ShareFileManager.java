package nl.teltevex.topogps.dataimpexp.share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import nl.teltevex.topogps.tools.FilesTools;

/**
 * The directory that holds temporary copies of files shared with other apps, and the content
 * URIs (through the app's file provider) under which they are handed out.
 */
public class ShareFileManager {

    /** The share directory (created if necessary); it lies in the cache "share/" path of the file provider. */
    public static File getShareDirectoryFilePath(Context context) {
        File directory = new File(context.getCacheDir(), "share");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        return directory;
    }

    /** The content URI of a file in the share directory, or null when the provider does not cover it. */
    public static Uri getUriOfFilePath(File file, Context context) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Removes the share directory and everything in it. */
    public static void cleanShareDirectory(Context context) {
        try {
            FilesTools.deleteRecursively(new File(context.getCacheDir(), "share"));
        } catch (Exception ignored) {}
    }
}
