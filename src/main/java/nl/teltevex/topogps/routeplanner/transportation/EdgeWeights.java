package nl.teltevex.topogps.routeplanner.transportation;

import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.OneWay;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkLineString;

/**
 * How a network planner weighs the line strings: by length, and, when oneWayOption is set, line
 * strings one-way for that vehicle are only followed forwards.
 */
public class EdgeWeights {
    public OneWay.Option oneWayOption = null;

    /** The cost of following the line string, or infinity when it may not be followed that way. */
    public double getWeight(NetworkLineString lineString, boolean forward) {
        if (!forward && oneWayOption != null && new OneWay(lineString.oneWay).contains(oneWayOption)) {
            return Double.POSITIVE_INFINITY;
        }
        return lineString.length != null ? lineString.length : 0.0;
    }
}
