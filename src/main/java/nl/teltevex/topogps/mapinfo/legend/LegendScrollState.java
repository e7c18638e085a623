package nl.teltevex.topogps.mapinfo.legend;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * How far the legend of a map was scrolled, so the legend reopens at the same place.
 */
public class LegendScrollState {
    private final MapID mapID;
    private final int scrollPosition;

    public LegendScrollState(MapID mapID, int scrollPosition) {
        this.mapID = mapID;
        this.scrollPosition = scrollPosition;
    }

    public MapID getMapID() {
        return mapID;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }
}
