package nl.teltevex.topogps.route.details;

import java.util.Collection;

import android.util.Log;

import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.folder.FolderDetailsActivity;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.userdata.UserData;

/**
 * The details of a route folder; loading it puts every route below it on the main map.
 */
public class RouteFolderDetailsActivity extends FolderDetailsActivity<Route> {

    @Override
    protected FolderDatabase<Route> createFolderDatabase(UserData userData) {
        return userData.createRouteMetadataCache();
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.ROUTE;
    }

    @Override
    protected boolean loadCollection(Collection<Integer> bulkLoadLIDs) {
        boolean loaded = false;
        try (RouteCache cache = app.getUserData().createRouteCache()) {
            for (int LID : bulkLoadLIDs) {
                Route route = cache.loadItemWithLID(LID);
                if (route != null) {
                    app.getMapViewManager().getRouteManager().addRoute(route);
                    loaded = true;
                }
            }
        } catch (Exception e) {
            Log.e("RouteFolderDetails", "Failed to load routes", e);
            return loaded;
        }
        return loaded;
    }
}
