package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

/**
 * The order in which the two projected coordinates are written.
 */
public enum CoordinateOrder {
    EASTING_NORTHING,
    NORTHING_EASTING
}
