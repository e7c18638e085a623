/*
 * Whether a height movement climbs (ASCENDING) or descends (DESCENDING).
 */
package nl.teltevex.topogps.route.track.height;

public enum HeightDirection {
    ASCENDING, DESCENDING
}
