package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

/**
 * The access of a map preview (the picture shared with a map link): the user's own access, read
 * from the stored access flags; a map not owned shows only its freely accessible levels.
 */
public class MapPreviewMapAccess implements BaseMapAccess {

    private final MapAccess mapAccess;

    public MapPreviewMapAccess(Context context) {
        this.mapAccess = new MapAccess(context, new Preferences(context));
    }

    @Override public boolean hasAccess(MapID mapID)                  { return mapAccess.hasAccess(mapID); }
    @Override public boolean hasPurchased(MapID mapID)               { return mapAccess.hasPurchased(mapID); }
    @Override public boolean hasValidSubscription(MapID mapID)       { return mapAccess.hasValidSubscription(mapID); }
    @Override public boolean hasAccess(AppLayerID appLayerID)        { return mapAccess.hasAccess(appLayerID); }
    @Override public boolean hasAccessToWorldMap()                   { return mapAccess.hasAccessToWorldMap(); }
    @Override public Collection<MapID> getAccessibleDetailedMapIDs() { return mapAccess.getAccessibleDetailedMapIDs(); }
    @Override public MapID getLastAccessedWorldMapID()               { return mapAccess.getLastAccessedWorldMapID(); }
    @Override public TileAccessTable tileAccessTable(MapID mapID)    { return mapAccess.tileAccessTable(mapID); }
}
