package nl.teltevex.topogps.waypoint.list;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.folder.FolderPickerActivity;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The folder that waypoints of the waypoint list move to.
 */
public class WaypointFolderPickerActivity extends FolderPickerActivity<Waypoint> {

    @Override
    protected FolderDatabase<Waypoint> createFolderDatabase(UserData userData) {
        return userData.createWaypointCache();
    }

    @Override
    protected String getRootFolderTitle() {
        return gs(R.string.waypoints_title);
    }
}
