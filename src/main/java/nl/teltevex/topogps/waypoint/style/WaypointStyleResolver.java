package nl.teltevex.topogps.waypoint.style;

import android.content.res.Resources;

/**
 * Finds the style of a waypoint by its style ID and keeps the current style, the one new
 * waypoints get. Style titles are plain text, so the resources are not needed yet.
 */
public class WaypointStyleResolver {

    public static final String DEFAULT_STYLE_ID = "default";

    private final WaypointStyleResolverData data;
    private String currentStyleID = null;

    public WaypointStyleResolver(Resources resources) {
        StandardWaypointStyles standardWaypointStyles = new StandardWaypointStyles();
        WaypointStyle first = standardWaypointStyles.getAllStyles().get(0);
        WaypointStyle defaultStyle = new WaypointStyle(DEFAULT_STYLE_ID, first.title, first.icon);
        this.data = new WaypointStyleResolverData(standardWaypointStyles.getAllStyles(), defaultStyle);
    }

    public WaypointStyleResolverData getData() {
        return data;
    }

    /**
     * Gives the default style a new icon.
     */
    public void updateDefaultStyle(WaypointIcon icon) {
        WaypointStyle old = data.getDefaultStyle();
        data.setDefaultStyle(new WaypointStyle(old.uniqueID, old.title, icon));
    }

    /**
     * The style with this ID, or the default style when the ID is null or unknown.
     */
    public WaypointStyle getStyle(String styleID) {
        return data.getStyle(styleID);
    }

    /**
     * An unknown ID makes the default style current.
     */
    public void setCurrentStyle(String styleID) {
        this.currentStyleID = data.findStyle(styleID) != null ? styleID : null;
    }

    public WaypointStyle getCurrentStyle() {
        return data.getStyle(currentStyleID);
    }
}
