package nl.teltevex.topogps.route;

/**
 * The copyright of a route: holder, licence (a text or web address) and year, each may be null.
 */
public class RouteCopyright {
    public final String holder;
    public final String license;
    public final Integer year;

    public RouteCopyright(String holder, String license, Integer year) {
        this.holder = holder;
        this.license = license;
        this.year = year;
    }
}
