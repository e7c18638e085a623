package nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension;

import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * A &lt;topogps:wptStyle id="..."&gt; in the metadata extensions (also the style element of a
 * WSF file); waypoints refer to it by id.
 */
public class TopoGPS_GPXMetadataExtension_WaypointStyle {
    public final String id;
    public String name = null;
    public String description = null;
    public TopoGPS_GPXMetadataExtension_Icon icon = null;

    public TopoGPS_GPXMetadataExtension_WaypointStyle(String id) {
        this.id = id;
    }

    /**
     * The style with the file's id as unique id. Missing icon values are those of the standard
     * circle: white stroke, black fill. Colors are written "#AARRGGBB" or "#RRGGBB".
     */
    public WaypointStyle makeWaypointStyle() {
        TopoGPS_GPXMetadataExtension_Icon i = icon != null ? icon : new TopoGPS_GPXMetadataExtension_Icon();
        WaypointIcon waypointIcon = new WaypointIcon(
                NT.nonNull(i.type, StandardWaypointStyles.TYPE_CIRCLE),
                NT.nonNull(DoubleTools.parseNullableDouble(i.size), StandardWaypointStyles.STANDARD_SIZE),
                i.symbol,
                parseColor(i.strokeColor, 0xFFFFFFFF),
                parseColor(i.fillColor, 0xFF000000),
                i.inscription);
        WaypointStyle style = new WaypointStyle(id, name, waypointIcon);
        style.description = description;
        return style;
    }

    private static int parseColor(String color, int defaultColor) {
        if (color == null) return defaultColor;
        String hex = color.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6 && hex.length() != 8) return defaultColor;
        try {
            long value = Long.parseLong(hex, 16);
            return (int) (hex.length() == 6 ? value | 0xFF000000L : value);
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }
}
