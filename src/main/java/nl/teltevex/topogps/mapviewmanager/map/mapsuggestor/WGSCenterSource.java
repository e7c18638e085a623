package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A fixed centre, such as the centre of another map view when a screen opens.
 */
public class WGSCenterSource implements WGSCenter {

    private final DBPoint wgsCenter;

    public WGSCenterSource(DBPoint wgsCenter) {
        this.wgsCenter = wgsCenter;
    }

    @Override
    public DBPoint getWGSCenter() {
        return wgsCenter;
    }
}
