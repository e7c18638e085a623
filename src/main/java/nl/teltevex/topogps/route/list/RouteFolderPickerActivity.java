package nl.teltevex.topogps.route.list;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.folder.FolderPickerActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.userdata.UserData;

/**
 * The folder that routes of the route list move to.
 */
public class RouteFolderPickerActivity extends FolderPickerActivity<Route> {

    @Override
    protected FolderDatabase<Route> createFolderDatabase(UserData userData) {
        return userData.createRouteMetadataCache();
    }

    @Override
    protected String getRootFolderTitle() {
        return gs(R.string.routes_title);
    }
}
