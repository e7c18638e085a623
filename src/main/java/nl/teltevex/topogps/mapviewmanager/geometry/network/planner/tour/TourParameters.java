package nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;

/**
 * What a round trip is generated from: the start (WGS84), the wished length (km) and a seed that
 * turns the direction the trip heads out in (degrees; successive generations turn further).
 */
public class TourParameters {
    public final DBPoint startWGS;
    public double lengthInKM;
    public final double seed;
    public TransportationMethod transportationMethod = new TransportationMethod(TransportationType.PEDESTRIAN, new TransportationTypeSettings());

    public TourParameters(DBPoint startWGS, double lengthInKM, double seed) {
        this.startWGS = startWGS;
        this.lengthInKM = lengthInKM;
        this.seed = seed;
    }
}
