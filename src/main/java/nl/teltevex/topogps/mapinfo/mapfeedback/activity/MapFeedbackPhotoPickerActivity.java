package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import nl.teltevex.topogps.tools.FilesTools;

/**
 * Picks photos to attach to a map feedback. Copies of the picked photos are kept in a temporary
 * directory, which the app empties once per process.
 */
public class MapFeedbackPhotoPickerActivity extends AppCompatActivity {

    public static File getBaseTemporaryDirectory(Context context) {
        return new File(context.getCacheDir(), "mapfeedbackphotos");
    }

    /** Removes the temporary directory tree; true when it is gone afterwards. */
    public static boolean cleanBaseTemporaryDirectory(Context context) {
        File directory = getBaseTemporaryDirectory(context);
        try {
            FilesTools.deleteRecursively(directory);
        } catch (Exception ignored) {}
        return !directory.exists();
    }
}
