/*
 * Runs photo selection in two steps. onCreate shows the copies already in the cache directory and,
 * on first creation only, opens the system picker. onActivityResult copies each returned image
 * into that directory, drops files that do not decode, and rebuilds the grid. The done menu item
 * collects the adapter's selected paths and returns them, and processResultIntent reads them back
 * on the caller's side. Copies stay in the directory between pickings until
 * cleanBaseTemporaryDirectory removes it.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Picks photos to attach to a map feedback. The system picker chooses images; copies of them are
 * kept in a temporary directory, which the app empties once per process. The copies are shown in
 * a grid where up to MAXIMUM_NUMBER_OF_PHOTOS can be ticked; "done" returns their paths under
 * INTENT_KEY_PATHS.
 */
public class MapFeedbackPhotoPickerActivity extends AppCompatActivity {

    public static final String INTENT_KEY_PATHS = "paths";
    public static final int MAXIMUM_NUMBER_OF_PHOTOS = 5;
    /**
     * The request code and the menu item ID share the value 1, but they live in separate spaces,
     * so they do not clash.
     */
    private static final int REQUEST_PICK = 1;
    private static final int MENU_DONE = 1;

    private PhotoAdapter adapter;
    private RecyclerView recyclerView;

    public static File getBaseTemporaryDirectory(Context context) {
        return new File(context.getCacheDir(), "mapfeedbackphotos");
    }

    /** Removes the temporary directory tree; true when it is gone afterwards. */
    public static boolean cleanBaseTemporaryDirectory(Context context) {
        File directory = getBaseTemporaryDirectory(context);
        try {
            FilesTools.deleteRecursively(directory);
        } catch (Exception ignored) {}
        // The result depends on existence afterwards: a failed delete, whose exception is
        // swallowed, gives false, and a directory that was never created gives true.
        return !directory.exists();
    }

    /** The paths of the picked photos in a result of this activity (empty when none). */
    public static FList<String> processResultIntent(Intent data) {
        // Null data, as from a cancelled result, or a missing extra both give an empty list.
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(INTENT_KEY_PATHS);
        return paths == null ? new FList<>() : new FList<>(paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        setContentView(recyclerView);
        showPhotos();
        // This runs only on first creation, so a recreated activity (after rotation, for example)
        // does not open the picker again.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (Exception ignored) {
                // no picker: the photos copied before are shown
            }
        }
    }

    private void showPhotos() {
        FList<PhotoItem> items = new FList<>();
        // listFiles returns null when the directory does not exist yet, which leaves the grid
        // empty.
        File[] files = getBaseTemporaryDirectory(this).listFiles();
        if (files != null) {
            for (File file : files) items.add(new PhotoItem(file.getAbsolutePath(), null));
        }
        // The last argument is half the screen width in pixels, one share for each of the two grid
        // columns; a 1080-pixel-wide screen gives 540.
        adapter = new PhotoAdapter(items, MAXIMUM_NUMBER_OF_PHOTOS, getResources().getDisplayMetrics().widthPixels / 2);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) return;
        FList<Uri> uris = new FList<>();
        // Several picked images arrive as clip data, and a single one arrives as the data URI.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File directory = getBaseTemporaryDirectory(this);
        FilesTools.checkIfExistsOrCreateDirectory(directory);
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            // Only a reported type of image/png gives .png; any other or unknown type gives .jpeg.
            // readPhotos later chooses the MIME type from this extension.
            String extension = "image/png".equals(type) ? ".png" : ".jpeg";
            // The nanoTime stamp gives each copy its own name, so new picks sit beside the copies
            // made earlier.
            File file = new File(directory, "photo" + System.nanoTime() + extension);
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in != null) StreamTools.writeToFile(in, file);
            } catch (Exception ignored) {
                // an unreadable image is left out
            }
            // so is a file that does not decode as an image
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Bounds-only decoding reads the header without allocating a bitmap. outWidth stays at
            // or below 0 for a missing, empty or non-image file, which is then deleted.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth <= 0) file.delete();
        }
        showPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.general_OK).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, such as the home button, keep the default handling.
        if (item.getItemId() != MENU_DONE) return super.onOptionsItemSelected(item);
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem photoItem : adapter.getSelectedItems()) paths.add(photoItem.path);
        // RESULT_OK is returned even when nothing is ticked, and the caller then gets an empty
        // list.
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(INTENT_KEY_PATHS, paths));
        finish();
        return true;
    }
}
