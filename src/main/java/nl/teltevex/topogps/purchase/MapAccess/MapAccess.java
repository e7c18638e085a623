package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.util.Collection;
import java.util.Set;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.purchase.MapAccess.managedaccess.ManagedAccessManager;
import nl.teltevex.topogps.purchase.boughttable.TileAccessManager;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The user's access to maps and app layers. Access comes only from what was bought (the flags the
 * purchase code stores), a valid subscription, the free maps of MapSets, and the maps connected
 * to a bought main map (MapSets.connectedMaps). Tile-buy maps are partly accessible through
 * their bought tiles.
 */
public class MapAccess implements BaseMapAccess {

    private final MapAccessPreferences preferences;
    private final TileAccessManager tileAccessManager;
    private final ManagedAccessManager managedAccessManager;

    public MapAccess(Context context, MapAccessPreferences preferences) {
        this.preferences = preferences;
        this.tileAccessManager = new TileAccessManager(context);
        this.managedAccessManager = new ManagedAccessManager(preferences);
    }

    public TileAccessManager getTileAccessManager() {
        return tileAccessManager;
    }

    public ManagedAccessManager getManagedAccessManager() {
        return managedAccessManager;
    }

    /** Full access: bought, subscribed, free, or connected to a bought main map. */
    @Override
    public boolean hasAccess(MapID mapID) {
        if (mapID == null) return false;
        if (preferences.getAccessOfMapWithID(mapID)) return true;
        if (hasValidSubscription(mapID)) return true;
        if (MapSets.freeMaps.contains(mapID)) return true;
        for (MapID mainMapID : MapSets.connectedMaps.keySet()) {
            Set<MapID> connected = MapSets.connectedMaps.get(mainMapID);
            if (connected.contains(mapID) && preferences.getAccessOfMapWithID(mainMapID)) return true;
        }
        return false;
    }

    /** Whether the user may open the map: full access, or at least one bought tile of it. */
    @Override
    public boolean hasPurchased(MapID mapID) {
        if (hasAccess(mapID)) return true;
        TileAccessTable table = tileAccessTable(mapID);
        return table != null && table.getMergedAccessTable().numberOfSwitchedOnTiles() > 0;
    }

    @Override
    public boolean hasValidSubscription(MapID mapID) {
        return mapID != null && preferences.getSubscriptionAccessOfMapWithID(mapID);
    }

    @Override
    public boolean hasAccess(AppLayerID appLayerID) {
        return appLayerID != null && preferences.getAccessOfAppLayerWithID(appLayerID);
    }

    /** Whether any map was bought, subscribed to or bought in part; free maps do not count. */
    public boolean hasPurchasedAMap() {
        for (MapID mapID : MapID.values()) {
            if (preferences.getAccessOfMapWithID(mapID) || hasValidSubscription(mapID)) return true;
            TileAccessTable table = tileAccessTable(mapID);
            if (table != null && table.getMergedAccessTable().numberOfSwitchedOnTiles() > 0) return true;
        }
        return false;
    }

    /** Records a bought map (or one the app's own rules hand out). */
    public void giveAccess(MapID mapID) {
        preferences.setAccessOfMapWithID(mapID, true);
    }

    public void giveAccess(AppLayerID appLayerID) {
        preferences.setAccessOfAppLayerWithID(appLayerID, true);
    }

    public void setSubscriptionAccess(MapID mapID, boolean hasSubscription) {
        preferences.setSubscriptionAccessOfMapWithID(mapID, hasSubscription);
    }

    @Override
    public boolean hasAccessToWorldMap() {
        return hasAccess(MapID.OSM);
    }

    @Override
    public Collection<MapID> getAccessibleDetailedMapIDs() {
        return new FList<>(MapSets.detailedMaps).filter(this::hasAccess);
    }

    /** OSM is the only world map. */
    @Override
    public MapID getLastAccessedWorldMapID() {
        return MapID.OSM;
    }

    @Override
    public TileAccessTable tileAccessTable(MapID mapID) {
        if (mapID == null) return null;
        return tileAccessManager.loadBoughtTable(mapID);
    }
}
