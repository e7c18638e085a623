package nl.teltevex.topogps.mapviewmanager.geometry.network.planner;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A path found over a network: its line strings in travel order (each oriented along the path),
 * from the snapped start to the snapped finish.
 */
public class ShortestPath {
    public final FList<DimensionalLineString> path;
    public final double lengthInKM;

    public ShortestPath(FList<DimensionalLineString> path, double lengthInKM) {
        this.path = path;
        this.lengthInKM = lengthInKM;
    }
}
