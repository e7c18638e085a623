/*
 * Holds a KML folder's name and description as given, unchecked.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLFolder {
    public String name;
    public String description;

    public KMLFolder(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
