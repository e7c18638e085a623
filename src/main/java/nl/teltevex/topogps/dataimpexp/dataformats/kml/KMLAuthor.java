/*
 * An atom:author. The constructor stores the three values as given, so any of them may be null,
 * and all stay mutable.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * An atom:author.
 */
public class KMLAuthor {
    public String name;
    public String emailAddress;
    public String url;

    public KMLAuthor(String name, String emailAddress, String url) {
        this.name = name;
        this.emailAddress = emailAddress;
        this.url = url;
    }
}
