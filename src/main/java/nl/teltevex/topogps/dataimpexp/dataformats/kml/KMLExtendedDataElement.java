package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * A &lt;Data name="..."&gt; with its value and displayName.
 */
public class KMLExtendedDataElement {
    public final String name;
    public String value;
    public String displayName;

    public KMLExtendedDataElement(String name, String value, String displayName) {
        this.name = name;
        this.value = value;
        this.displayName = displayName;
    }
}
