package nl.teltevex.topogps.miscactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.old.SectionFooterRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Picks where map tiles are stored: internal storage (row 0) or one of the app's external storage
 * directories (rows 1..n). The choice is stored in the preferences (type 0 internal, 1 external
 * with its base directory) and applied at once: the app's cache directories follow it and the main
 * map's tile cache is reloaded from there.
 */
public class CacheDirectoryActivity extends TableRowActivity {

    private final FList<File> externalDirectories = new FList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(gs(R.string.cache_StorageLocation));
        rows.add(new TitleRow(gs(R.string.cache_internalStorage), 0));
        for (File directory : getExternalFilesDirs(null)) {
            if (directory != null) {
                externalDirectories.add(directory);
                rows.add(new TitleRow(directory.getAbsolutePath(), externalDirectories.size()));
            }
        }
        rows.add(new SectionFooterRow(TopoGPSApp.getInstance(this).getCacheDirectoriesManager().getCurrentCacheDirectoryDescription()));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        Preferences preferences = app.getPreferences();
        if (id == 0) {
            preferences.setCacheStorageType(0);
        } else if (id > 0 && id <= externalDirectories.size()) {
            preferences.setBaseExternalCacheDirectory(externalDirectories.get((int) id - 1).getAbsolutePath());
            preferences.setCacheStorageType(1);
        } else {
            return;
        }
        app.getCacheDirectoriesManager().reloadCacheDirectories();
        app.getMapViewManager().getBaseLayerManager().setCacheDirectories(app.getCacheDirectoriesManager().getCacheDirectories());
        finish();
    }
}
