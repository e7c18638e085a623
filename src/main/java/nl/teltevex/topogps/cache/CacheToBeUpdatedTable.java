package nl.teltevex.topogps.cache;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;

/**
 * The cached tiles that have a newer version on the server and should be downloaded again.
 */
public class CacheToBeUpdatedTable extends CacheTable {

    public CacheToBeUpdatedTable(BaseMap map) {
        super(map);
    }
}
