package nl.teltevex.topogps.dataimpexp.dataformats.xml;

/**
 * An element that just closed: its name without namespace prefix, its own text (trimmed, "" when
 * it has none), the name of its parent ("" for the root) and its prefix (null when it has none).
 */
public class XMLElement {
    public final String name;
    public final String value;
    public final String parent;
    public final String prefix;

    public XMLElement(String name, String value, String parent, String prefix) {
        this.name = name;
        this.value = value;
        this.parent = parent;
        this.prefix = prefix;
    }
}
