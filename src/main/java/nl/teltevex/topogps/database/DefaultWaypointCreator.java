package nl.teltevex.topogps.database;

import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.userdata.UserData;

/**
 * Runs once on the first start. No example waypoints ship with the app, so it only opens the
 * waypoint database (creating its table) and records that this was done.
 */
public class DefaultWaypointCreator {

    public static void createDefaultWaypointsIfNecessary(Preferences preferences, UserData userData) {
        if (preferences.getHasAddedDefaultWaypoints()) {
            return;
        }
        try (WaypointCache waypointCache = userData.createWaypointCache()) {
            waypointCache.getDescendantNonFolderLIDs(0);
            preferences.setHasAddedDefaultWaypoints(true);
        } catch (Exception ignored) {
            // Tried again on the next start.
        }
    }
}
