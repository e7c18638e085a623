/*
 * Stands for either a map or a folder in the map selector. Each factory sets one field and leaves
 * the other null, so refersToMap and refersToFolder tell the two kinds apart, and equals and
 * hashCode let the ID serve as a key.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * What an entry of the map selector stands for: a map or a folder.
 */
public class MapFolderItemID {

    private final MapID mapID;
    private final MapFolderID folderID;

    private MapFolderItemID(MapID mapID, MapFolderID folderID) {
        this.mapID = mapID;
        this.folderID = folderID;
    }

    public static MapFolderItemID createWithMapID(MapID mapID) {
        return new MapFolderItemID(mapID, null);
    }

    public static MapFolderItemID createWithFolderID(MapFolderID folderID) {
        return new MapFolderItemID(null, folderID);
    }

    public MapID getMapID() {
        return mapID;
    }

    public MapFolderID getFolderID() {
        return folderID;
    }

    public boolean refersToMap() {
        return mapID != null;
    }

    public boolean refersToFolder() {
        return folderID != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapFolderItemID)) return false;
        MapFolderItemID other = (MapFolderItemID) o;
        // Both fields are compared by reference, so two IDs are equal only when they hold the same
        // map object or the same folder constant.
        return mapID == other.mapID && folderID == other.folderID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mapID, folderID);
    }
}
