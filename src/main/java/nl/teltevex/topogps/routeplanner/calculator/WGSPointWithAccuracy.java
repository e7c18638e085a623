package nl.teltevex.topogps.routeplanner.calculator;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/** A point to route from or to, with how far (km) the route may start or end from it; null accuracy: no limit. */
public class WGSPointWithAccuracy {
    private final DBPoint wgs;
    private final Double accuracyInKM;

    public WGSPointWithAccuracy(DBPoint wgs, Double accuracyInKM) {
        this.wgs = wgs;
        this.accuracyInKM = accuracyInKM;
    }

    public DBPoint getWGS() {
        return wgs;
    }

    public Double getAccuracyInKM() {
        return accuracyInKM;
    }
}
