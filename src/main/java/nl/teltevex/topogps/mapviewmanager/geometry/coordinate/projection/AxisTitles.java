package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

/**
 * Titles of the easting and northing axes, such as "E" and "N".
 */
public class AxisTitles {
    public final String eastingTitle;
    public final String northingTitle;

    public AxisTitles(String eastingTitle, String northingTitle) {
        this.eastingTitle = eastingTitle;
        this.northingTitle = northingTitle;
    }
}
