package nl.teltevex.topogps.waypoint.style;

import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;

/**
 * A named waypoint look (icon) that waypoints refer to by uniqueID. Styles are kept in folders in
 * the WaypointStylesCache; a folder has no icon. LID is -1 while not stored and parentLID 0 means
 * the root folder.
 */
public class WaypointStyle implements NewFolderItem {
    public int LID = -1;
    public int parentLID = 0;
    public String uniqueID;
    public String title;
    public String description;
    public WaypointIcon icon;
    public boolean isFolder = false;

    public WaypointStyle(String uniqueID, String title, WaypointIcon icon) {
        this.uniqueID = uniqueID;
        this.title = title;
        this.icon = icon;
    }

    @Override
    public int getLID() {
        return LID;
    }

    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isFolder() {
        return isFolder;
    }

    /**
     * A style has no position.
     */
    @Override
    public Double getWGSDistance(DBPoint referencePointWGS) {
        return null;
    }

    @Override
    public MapElementType getMapElementType() {
        return MapElementType.WAYPOINT_STYLE;
    }
}
