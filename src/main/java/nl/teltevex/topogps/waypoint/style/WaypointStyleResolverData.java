package nl.teltevex.topogps.waypoint.style;

import java.util.HashMap;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * The styles known by unique ID: the standard ones, the user's own (which override them) and
 * the default style that unknown IDs resolve to.
 */
public class WaypointStyleResolverData {

    private final HashMap<String, WaypointStyle> stylesByID = new HashMap<>();
    private final FList<WaypointStyle> standardStyles;
    private WaypointStyle defaultStyle;

    public WaypointStyleResolverData(FList<WaypointStyle> standardStyles, WaypointStyle defaultStyle) {
        this.standardStyles = standardStyles;
        this.defaultStyle = defaultStyle;
        updateAllStyles(new FList<>());
    }

    /**
     * Replaces the user styles; folders are left out.
     */
    public synchronized void updateAllStyles(FList<WaypointStyle> userStyles) {
        stylesByID.clear();
        for (WaypointStyle style : standardStyles) {
            stylesByID.put(style.uniqueID, style);
        }
        for (WaypointStyle style : userStyles) {
            if (!style.isFolder() && style.uniqueID != null) {
                stylesByID.put(style.uniqueID, style);
            }
        }
    }

    /**
     * The style with this ID, or null when unknown.
     */
    public synchronized WaypointStyle findStyle(String uniqueID) {
        return uniqueID != null ? stylesByID.get(uniqueID) : null;
    }

    /**
     * The style with this ID, or the default style when unknown.
     */
    public WaypointStyle getStyle(String uniqueID) {
        WaypointStyle style = findStyle(uniqueID);
        return style != null ? style : defaultStyle;
    }

    public WaypointStyle getDefaultStyle() {
        return defaultStyle;
    }

    public void setDefaultStyle(WaypointStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }
}
