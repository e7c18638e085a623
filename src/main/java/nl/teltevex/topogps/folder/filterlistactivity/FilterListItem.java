package nl.teltevex.topogps.folder.filterlistactivity;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;

/**
 * One row of a folder list: a folder or an item (route, waypoint, style ...) with what may be done
 * with it. Its key in the list is its MapItem (LID and type).
 */
public class FilterListItem {
    public int LID = -1;
    public String title;
    public String subTitle;
    public final MapElementType mapElementType;
    public boolean isFolder = false;
    public boolean isSelectable = true;
    public boolean isLoadable = true;
    public boolean isDeletable = true;
    public boolean hasInfo = true;
    /** Shown in front of the title, e.g. a waypoint's style; may be null. */
    public WaypointIcon icon;

    public FilterListItem(String title, MapElementType mapElementType) {
        this.title = title;
        this.mapElementType = mapElementType;
    }

    public MapItem getMapItem() {
        return new MapItem(LID, mapElementType);
    }
}
