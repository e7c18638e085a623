package nl.teltevex.topogps.purchase.MapAccess;

import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * Which maps (and which tiles of tile-buy maps) the user may see.
 */
public interface BaseMapAccess {

    boolean hasAccess(MapID mapID);

    boolean hasPurchased(MapID mapID);

    /** Whether a subscription to the map is running; none by default. */
    default boolean hasValidSubscription(MapID mapID) {
        return false;
    }

    /** Whether the app layer was bought; none by default. */
    default boolean hasAccess(AppLayerID appLayerID) {
        return false;
    }

    boolean hasAccessToWorldMap();

    /** The detailed maps (MapSets.detailedMaps) the user has access to. */
    Collection<MapID> getAccessibleDetailedMapIDs();

    /** The world map last opened; the fallback when no detailed map fits. */
    MapID getLastAccessedWorldMapID();

    /** The accessible tiles of a tile-buy map, or null when the map has no table. */
    TileAccessTable tileAccessTable(MapID mapID);
}
