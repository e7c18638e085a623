package nl.teltevex.topogps.waypoint.details;

import java.util.Collection;

import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.folder.FolderDetailsActivity;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The details of a waypoint folder; loading it shows every waypoint below it on the main map.
 */
public class WaypointFolderDetailsActivity extends FolderDetailsActivity<Waypoint> {

    @Override
    protected FolderDatabase<Waypoint> createFolderDatabase(UserData userData) {
        return userData.createWaypointCache();
    }

    @Override
    protected MapElementType getMapElementType() {
        return MapElementType.NORMAL_WAYPOINT;
    }

    @Override
    protected boolean loadCollection(Collection<Integer> bulkLoadLIDs) {
        boolean loaded = false;
        try (WaypointCache cache = app.getUserData().createWaypointCache()) {
            for (int LID : bulkLoadLIDs) {
                Waypoint waypoint = cache.loadItemWithLID(LID);
                if (waypoint != null) {
                    app.getMapViewManager().getWaypointManager().addWaypoint(waypoint, false, true);
                    loaded = true;
                }
            }
        }
        return loaded;
    }
}
