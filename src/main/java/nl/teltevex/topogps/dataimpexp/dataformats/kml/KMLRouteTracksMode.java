package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * Where the tracks of a route made from a placemark came from.
 */
public enum KMLRouteTracksMode {
    /** gx:Track elements. */
    TRACKS,
    /** LineStrings (and polygon outlines). */
    LINESTRINGS
}
