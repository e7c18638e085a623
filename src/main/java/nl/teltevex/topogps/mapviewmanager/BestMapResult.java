/*
 * Bundles what changeToBestMap and changeToBestMapForRoute decided with the map they suggested.
 */
package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** Outcome of BaseLayerManager.changeToBestMap: whether the suggested map could be opened. */
public class BestMapResult {

    public enum Type { COULD_OPEN_BEST_MAP, COULD_NOT_OPEN_BEST_MAP }

    private final Type type;
    /**
     * Can be null when no map was suggested, which always comes with COULD_NOT_OPEN_BEST_MAP.
     */
    private final MapID suggestedMapID;

    public BestMapResult(Type type, MapID suggestedMapID) {
        this.type = type;
        this.suggestedMapID = suggestedMapID;
    }

    public Type getType() { return type; }
    public MapID getSuggestedMapID() { return suggestedMapID; }
}
