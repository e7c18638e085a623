package nl.teltevex.topogps.marker;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;

/** A marker on the map: position in base-level map pixels, icon, and the scale below which it is hidden. */
public class Marker {
    private final MarkerIdentifier markerIdentifier;
    private MarkerIcon icon;
    private MarkerIconView iconView;
    private DBPoint xy;
    private double minimumScale = 0;

    public Marker(MarkerIdentifier markerIdentifier) {
        this.markerIdentifier = markerIdentifier;
    }

    public MarkerIdentifier getMarkerIdentifier() { return markerIdentifier; }
    public MarkerSource getSource() { return markerIdentifier.source; }
    public MarkerIcon getIcon() { return icon; }
    public void setIcon(MarkerIcon icon) { this.icon = icon; }
    public MarkerIconView getIconView() { return iconView; }
    public void setIconView(MarkerIconView iconView) { this.iconView = iconView; }
    public DBPoint get_xy() { return xy; }
    public void set_xy(DBPoint xy) { this.xy = xy; }
    public double getMinimumScale() { return minimumScale; }

    /** The smallest scale at which the marker is shown. */
    public void setMinimalMinimumScale(double minimalMinimumScale) {
        this.minimumScale = minimalMinimumScale;
    }
}
