package nl.teltevex.topogps.database.newfolder;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;

/**
 * An item, or a folder of items, kept in a FolderDatabase.
 */
public interface NewFolderItem {
    int getLID();

    String getUniqueID();

    String getTitle();

    void setTitle(String title);

    boolean isFolder();

    /**
     * Distance in km from the reference point, or null when the item has no position.
     */
    Double getWGSDistance(DBPoint referencePointWGS);

    MapElementType getMapElementType();
}
