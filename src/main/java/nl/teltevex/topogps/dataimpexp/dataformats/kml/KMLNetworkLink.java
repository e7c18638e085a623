package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * A NetworkLink: the href of the linked file (Link/href) and its name.
 */
public class KMLNetworkLink {
    public String href;
    public String name;

    public KMLNetworkLink(String href, String name) {
        this.href = href;
        this.name = name;
    }
}
