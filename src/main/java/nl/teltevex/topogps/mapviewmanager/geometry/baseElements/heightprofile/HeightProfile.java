package nl.teltevex.topogps.mapviewmanager.geometry.baseElements.heightprofile;

import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Elevations (m) along a line at distances (km) from its start, taken from elevation models.
 */
public class HeightProfile {
    private final FList<DEMSourceID> demSourceIDs;
    private final FList<Double> distancesInKM;
    private final FList<Double> elevations;

    public HeightProfile(FList<DEMSourceID> demSourceIDs, FList<Double> distancesInKM, FList<Double> elevations) {
        this.demSourceIDs = demSourceIDs;
        this.distancesInKM = distancesInKM;
        this.elevations = elevations;
    }

    public FList<DEMSourceID> getDEMSourceIDs() {
        return demSourceIDs;
    }

    /** The profile of the reversed line, whose length is lengthInKM. */
    public HeightProfile getReversed(double lengthInKM) {
        return new HeightProfile(demSourceIDs, distancesInKM.reversed().map(d -> lengthInKM - d), elevations.reversed());
    }
}
