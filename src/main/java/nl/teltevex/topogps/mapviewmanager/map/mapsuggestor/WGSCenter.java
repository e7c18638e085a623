package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Gives the WGS point (x = latitude, y = longitude) at the centre of the map on screen, or null
 * when there is none.
 */
public interface WGSCenter {
    DBPoint getWGSCenter();
}
