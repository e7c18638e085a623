/*
 * Saves a folder and one route inside it, opens RouteFolderDetailsActivity on the folder's LID,
 * renames the folder through onActivityResult, then confirms the remove through didPressOk. Each
 * check opens a new RouteMetadataCache to read what the activity stored, and closes it afterwards.
 */
package nl.teltevex.topogps.route.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.folder.FolderDetailsActivity;
import nl.teltevex.topogps.route.Route;

/** Renames and then removes a route folder from its details screen. */
@RunWith(RobolectricTestRunner.class)
public class RouteFolderDetailsActivityTest {

    /**
     * Each call opens a new cache, and callers close it with try-with-resources.
     */
    private RouteMetadataCache cache() {
        return TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getUserData().createRouteMetadataCache();
    }

    @Test
    public void renameSavesTheNewTitleAndRemoveDeletesTheFolder() throws Exception {
        Route folder = new Route(true);
        folder.setFolder(true);
        folder.setTitle("Trips");
        Route inside = new Route(true);
        inside.setTitle("Day 1");
        try (RouteMetadataCache cache = cache()) {
            cache.saveItem(folder);
            // The route is tied to the folder through the folder's unique ID before the route is
            // saved.
            inside.setUniqueParentID(folder.getUniqueID());
            cache.saveItem(inside);
        }
        Intent intent = new Intent().putExtra(FolderDetailsActivity.FOLDER_LID, folder.getLID());
        RouteFolderDetailsActivity activity = Robolectric.buildActivity(RouteFolderDetailsActivity.class, intent).setup().get();

        // Delivers the rename result directly, with the new name under "newFolderName".
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().putExtra("newFolderName", "Trips 2024"));
        try (RouteMetadataCache cache = cache()) {
            assertEquals("Trips 2024", cache.fetchItemWithLID(folder.getLID()).getTitle());
        }

        activity.didPressOk(1);      // the confirmed remove removes the folder with its contents
        assertTrue(activity.isFinishing());
        try (RouteMetadataCache cache = cache()) {
            // Both the folder and the route saved inside it are gone.
            assertNull(cache.fetchItemWithLID(folder.getLID()));
            assertNull(cache.fetchItemWithLID(inside.getLID()));
        }
    }
}
