/*
 * A polygon with an outer ring and inner rings; KMLPlacemark.makeRoute uses only the outer ring.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.tools.functional.FList;

public class KMLPolygon {
    public final KMLLineString outerRing;
    public final FList<KMLLineString> interiorRings = new FList<>();

    public KMLPolygon(KMLLineString outerRing) {
        this.outerRing = outerRing;
    }
}
