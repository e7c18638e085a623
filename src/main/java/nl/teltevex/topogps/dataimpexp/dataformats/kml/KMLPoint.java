/*
 * Pairs a point position with its altitude mode; KMLPlacemark keeps the altitude only when the
 * mode is absolute.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;

public class KMLPoint {
    public final WGSPoint3D point;
    public final KMLAltitudeMode altitudeMode;

    public KMLPoint(WGSPoint3D point, KMLAltitudeMode altitudeMode) {
        this.point = point;
        this.altitudeMode = altitudeMode;
    }
}
