package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import java.io.File;
import java.util.EnumMap;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;

/**
 * The usage registerers of the maps whose use is registered (UK_TOPO), kept in files/mapusage.
 */
public class MapUsageRegisterers {

    private static final MapID[] REGISTERED_MAPS = {MapID.UK_TOPO};

    private final File directory;
    private final EnumMap<MapID, MapUsageRegisterer> registerers = new EnumMap<>(MapID.class);

    public MapUsageRegisterers(BaseMapAccess mapAccess, File filesDirectory) {
        this.directory = new File(filesDirectory, "mapusage");
    }

    /** The map's registerer, or null when its use is not registered. */
    public synchronized MapUsageRegisterer getMapUsageRegisterer(MapID mapID) {
        for (MapID registered : REGISTERED_MAPS) {
            if (registered != mapID) continue;
            MapUsageRegisterer registerer = registerers.get(mapID);
            if (registerer == null) {
                registerer = new MapUsageRegisterer(mapID, new File(directory, mapID.getRawValue() + ".usage"));
                registerers.put(mapID, registerer);
            }
            return registerer;
        }
        return null;
    }
}
