package nl.teltevex.topogps.database;

import android.content.Context;

import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.userdata.UserData;

/**
 * Runs once on the first start. No example routes ship with the app, so it only opens the route
 * databases (creating their tables) and records that this was done.
 */
public class DefaultRouteCreator {

    public static void createDefaultRoutesIfNecessary(Context context, Preferences preferences, UserData userData) {
        if (preferences.getHasAddedDefaultRoutes()) {
            return;
        }
        try (RouteCache routeCache = userData.createRouteCache()) {
            routeCache.getMetadataCache().getDescendantNonFolderLIDs(0);
            preferences.setHasAddedDefaultRoutes(true);
        } catch (Exception ignored) {
            // Tried again on the next start.
        }
    }
}
