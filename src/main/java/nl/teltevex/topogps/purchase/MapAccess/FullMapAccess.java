/*
 * Answers every BaseMapAccess question by forwarding it unchanged to the MapAccess given at
 * construction. Its results therefore always match that object's, including what its stored flags,
 * subscriptions and tile tables say at the time of the call.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * The access of the small detail maps (positions, waypoints, feedback): the user's own access,
 * read through from the app's MapAccess. It grants nothing of its own.
 */
public class FullMapAccess implements BaseMapAccess {

    /**
     * Every method reads from this, and the constructor's context argument is not kept.
     */
    private final MapAccess mapAccess;

    public FullMapAccess(Context context, MapAccess mapAccess) {
        this.mapAccess = mapAccess;
    }

    /**
     * Each line below forwards one call with the same argument and adds no check of its own, so
     * null handling is that of MapAccess.
     */
    @Override public boolean hasAccess(MapID mapID)                  { return mapAccess.hasAccess(mapID); }
    @Override public boolean hasPurchased(MapID mapID)               { return mapAccess.hasPurchased(mapID); }
    @Override public boolean hasValidSubscription(MapID mapID)       { return mapAccess.hasValidSubscription(mapID); }
    @Override public boolean hasAccess(AppLayerID appLayerID)        { return mapAccess.hasAccess(appLayerID); }
    @Override public boolean hasAccessToWorldMap()                   { return mapAccess.hasAccessToWorldMap(); }
    @Override public Collection<MapID> getAccessibleDetailedMapIDs() { return mapAccess.getAccessibleDetailedMapIDs(); }
    @Override public MapID getLastAccessedWorldMapID()               { return mapAccess.getLastAccessedWorldMapID(); }
    @Override public TileAccessTable tileAccessTable(MapID mapID)    { return mapAccess.tileAccessTable(mapID); }
}
