package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.util.Date;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * A parsed KML file: its features in document order, its styles and its own texts.
 */
public class KMLDocument {
    public final FList<KMLFeature> features = new FList<>();
    public final FList<KMLStyle> styles = new FList<>();
    public String name = null;
    public String description = null;
    public Date timeStamp = null;
    public KMLAuthor author = null;
    public KMLExtendedData extendedData = null;

    /**
     * A circle style for each style whose IconStyle has a color, with the KML style id as unique
     * id, scaled from the standard size.
     */
    public FList<WaypointStyle> getWaypointStyles() {
        FList<WaypointStyle> result = new FList<>();
        for (KMLStyle style : styles) {
            if (style.iconStyle == null || style.iconStyle.color == null) continue;
            WaypointIcon icon = new WaypointIcon(StandardWaypointStyles.TYPE_CIRCLE,
                    StandardWaypointStyles.STANDARD_SIZE * style.iconStyle.scale, null,
                    0xFFFFFFFF, style.iconStyle.color.argb, null);
            result.add(new WaypointStyle(style.id, style.id, icon));
        }
        return result;
    }

    public boolean containsFolders() {
        for (KMLFeature feature : features) {
            if (feature.getFeatureType() == KMLFeature.FeatureType.PUSH_FOLDER) return true;
        }
        return false;
    }
}
