package nl.teltevex.topogps.database.newfolder;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;

/**
 * A folder row of a FolderDatabase, as shown in folder paths and remove results.
 */
public class Folder {
    public final int LID;
    public final String title;
    public final MapElementType mapElementType;

    public Folder(int LID, String title, MapElementType mapElementType) {
        this.LID = LID;
        this.title = title;
        this.mapElementType = mapElementType;
    }

    public MapItem getMapItem() {
        return new MapItem(LID, mapElementType);
    }
}
