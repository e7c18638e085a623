package nl.teltevex.topogps.mapviewmanager.geometry.database.types;

/**
 * Surface of a road, as a route planner preference.
 */
public enum RoadPavement {
    PAVED,
    UNPAVED
}
